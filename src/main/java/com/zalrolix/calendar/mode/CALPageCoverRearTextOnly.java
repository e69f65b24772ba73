/*
 * Rear cover page with a text-only switch. onModeSwitched stores the flag and canShowDedication
 * returns it, so the dedication shows only in text-only mode. The flag travels through a Parcel
 * after the parent's fields.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcel;
import android.os.Parcelable;

public class CALPageCoverRearTextOnly extends CALPageCoverRear {

    /**
     * Starts false, so the dedication stays hidden until the mode is switched on.
     */
    public boolean textOnlyMode = false;

    public CALPageCoverRearTextOnly(IxriTra.IxriTraType type) {
        super(type);
    }

    @Override
    public final boolean canShowDedication() {
        return this.textOnlyMode;
    }

    @Override
    public final void onModeSwitched(boolean enabled) {
        this.textOnlyMode = enabled;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as one byte after all of the parent's data. The Parcel constructor reads it back
        // at the same position, so the two must stay in the same order.
        dest.writeByte(this.textOnlyMode ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<CALPageCoverRearTextOnly> CREATOR = new Parcelable.Creator<CALPageCoverRearTextOnly>() {
        @Override
        public CALPageCoverRearTextOnly createFromParcel(Parcel source) {
            return new CALPageCoverRearTextOnly(source);
        }

        @Override
        public CALPageCoverRearTextOnly[] newArray(int size) {
            return new CALPageCoverRearTextOnly[size];
        }
    };

    public CALPageCoverRearTextOnly(Parcel in) {
        super(in);
        // Only byte 1 reads as true; any other value gives false.
        this.textOnlyMode = in.readByte() == 1;
    }
}
