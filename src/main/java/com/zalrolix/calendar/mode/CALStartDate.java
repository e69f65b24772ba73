/*
 * Year and zero-based month at which a calendar starts. It converts to and from
 * java.util.Calendar, JSON and Parcel, and toString prints it as the year, a dash and a two-digit
 * one-based month.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Calendar;

import org.json.JSONObject;

public class CALStartDate implements Parcelable {

    public int year = 0;
    /**
     * Zero-based, the same as Calendar.MONTH, which fromCalendar passes in unchanged.
     */
    public int month = 0;

    public CALStartDate(Parcel in) {
        this.year = in.readInt();
        this.month = in.readInt();
    }

    public CALStartDate(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public static CALStartDate fromCalendar(Calendar calendar) {
        CALStartDate result = new CALStartDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        return result;
    }

    public static CALStartDate fromJSON(JSONObject json) {
        // A null JSON gives null. Missing keys read as 0, so an empty object gives year 0 with
        // month 0.
        CALStartDate result = null;
        if (json != null) {
            int year = json.optInt("year");
            int month = json.optInt("month");
            result = new CALStartDate(year, month);
        }
        return result;
    }

    public final Calendar toCalendar() {
        Calendar result = Calendar.getInstance();
        // clear drops every field first, so the result is midnight on day 1 of the stored month.
        result.clear();
        result.set(Calendar.YEAR, this.year);
        result.set(Calendar.MONTH, this.month);
        result.set(Calendar.DAY_OF_MONTH, 1);
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // The argument is cast without a type check, so any non-null object that is not a
        // CALStartDate throws ClassCastException.
        return this.year == ((CALStartDate) obj).year &&
                this.month == ((CALStartDate) obj).month;
    }

    @NonNull
    @Override
    public final String toString() {
        // The month is shifted to one-based and zero-padded: month 8 prints as 09 and month 10
        // prints as 11.
        int m = this.month + 1;
        return m >= 10 ? String.format("%d-%d", this.year, m) : String.format("%d-0%d", this.year, m);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Written in the same order, year then month, that the Parcel constructor reads.
        dest.writeInt(this.year);
        dest.writeInt(this.month);
    }

    public static final Creator<CALStartDate> CREATOR = new Creator<CALStartDate>() {
        @Override
        public CALStartDate createFromParcel(Parcel source) {
            return new CALStartDate(source);
        }

        @Override
        public CALStartDate[] newArray(int size) {
            return new CALStartDate[size];
        }
    };
}
