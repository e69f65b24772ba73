/*
 * A front cover variant whose dedication visibility follows the showDedication flag.
 * onModeSwitched sets that flag, and it survives parcelling as one byte after the base page data.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcel;
import android.os.Parcelable;

public class CALPageCoverFrontTextOnly extends CALPageCoverFront {
	public boolean showDedication = false;

	public CALPageCoverFrontTextOnly(IxriTra.IxriTraType bookType) {
		super(bookType);
	}

	@Override
	public boolean canShowDedication() {
		return showDedication;
	}

	@Override
	public void onModeSwitched(boolean showCP) {
		showDedication = showCP;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base data so the Parcel constructor can read it back in the same
		// order, right after super(in).
		dest.writeByte(showDedication ? (byte) 1 : (byte) 0);
	}

	public static final Parcelable.Creator<CALPageCoverFrontTextOnly> CREATOR = new Parcelable.Creator<CALPageCoverFrontTextOnly>() {
		@Override
		public CALPageCoverFrontTextOnly createFromParcel(Parcel in) {
			return new CALPageCoverFrontTextOnly(in);
		}

		@Override
		public CALPageCoverFrontTextOnly[] newArray(int size) {
			return new CALPageCoverFrontTextOnly[size];
		}
	};

	public CALPageCoverFrontTextOnly(Parcel in) {
		super(in);
		// Any byte other than 1 reads back as false.
		showDedication = in.readByte() == 1;
	}
}
