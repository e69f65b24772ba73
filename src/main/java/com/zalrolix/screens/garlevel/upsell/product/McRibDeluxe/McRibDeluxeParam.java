/*
 * Holds six flags, one for each upsell step option, and carries them across a Parcel as one byte
 * each.
 */
package com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe;

import android.os.Parcel;
import android.os.Parcelable;

public class McRibDeluxeParam implements Parcelable {
	public boolean hasDepth = false;
	public boolean hasSize = false;
	public boolean hasFinish = false;
	public boolean hasFrame = false;
	public boolean hasBorder = false;
	public boolean hasCover = false;


	public McRibDeluxeParam(boolean hasDepth, boolean hasSize, boolean hasFinish, boolean hasFrame, boolean hasBorder, boolean hasCover) {
		this.hasDepth = hasDepth;
		this.hasSize = hasSize;
		this.hasFinish = hasFinish;
		this.hasFrame = hasFrame;
		this.hasBorder = hasBorder;
		this.hasCover = hasCover;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor: depth, size,
		// finish, frame, border, cover.
		dest.writeByte((byte) (hasDepth ? 1 : 0));
		dest.writeByte((byte) (hasSize ? 1 : 0));
		dest.writeByte((byte) (hasFinish ? 1 : 0));
		dest.writeByte((byte) (hasFrame ? 1 : 0));
		dest.writeByte((byte) (hasBorder ? 1 : 0));
		dest.writeByte((byte) (hasCover ? 1 : 0));
	}

	public McRibDeluxeParam(Parcel dest) {
		// Reads in the same order as writeToParcel. Any byte other than 1 reads as false.
		hasDepth = (dest.readByte() == 1);
		hasSize = (dest.readByte() == 1);
		hasFinish = (dest.readByte() == 1);
		hasFrame = (dest.readByte() == 1);
		hasBorder = (dest.readByte() == 1);
		hasCover = (dest.readByte() == 1);
	}


	/**
	 * Factory the Parcelable mechanism uses to rebuild instances through the Parcel constructor.
	 */
	public static final Creator<McRibDeluxeParam> CREATOR = new Creator() {
		@Override
		public McRibDeluxeParam createFromParcel(Parcel parcel) {
			return new McRibDeluxeParam(parcel);
		}

		@Override
		public McRibDeluxeParam[] newArray(int i) {
			// Returns an array of i empty slots for the framework to fill.
			return new McRibDeluxeParam[i];
		}
	};
}
