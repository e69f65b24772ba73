/*
 * Wraps a template LineElement as a month-page element with a fixed index of 3, and parcels it by
 * writing the element as a single Serializable that the Parcel constructor reads back and casts.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.calendar2.LineElement;

public class CALMonthLine implements ICALMonthElement, Parcelable {
	public LineElement line;

	@Override
	public int getMonthIndex() {
		return 3;
	}

	public CALMonthLine(LineElement lineElement){
		this.line = lineElement;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		// The Parcel constructor reads this single Serializable back, so nothing may be written
		// before it without a matching read.
		dest.writeSerializable(this.line);
	}

	public static final Creator<CALMonthLine> CREATOR = new Creator<CALMonthLine>() {
		public CALMonthLine createFromParcel(Parcel source) {
			return new CALMonthLine(source);
		}

		@Override
		public CALMonthLine[] newArray(int size) {
			return new CALMonthLine[size];
		}
	};

	public CALMonthLine(Parcel source) {
		line = (LineElement)source.readSerializable();
	}
}
