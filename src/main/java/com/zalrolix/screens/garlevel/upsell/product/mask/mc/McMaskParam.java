/*
 * Parcelable holder of a tag and three mask flags (enabled, editable, mirrored), so the values can
 * travel in a Bundle or Intent.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.mc;

import android.os.Parcel;
import android.os.Parcelable;

public class McMaskParam implements Parcelable {
    public boolean enabled = false;
    public boolean editable = false;
    public boolean mirrored = false;
    public String tag = null;

    /**
     * Takes the tag first, although it is parcelled last.
     */
    public McMaskParam(String tag, boolean enabled, boolean editable, boolean mirrored) {
        this.enabled = enabled;
        this.editable = editable;
        this.mirrored = mirrored;

        this.tag = tag;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as one byte, 1 or 0, followed by the tag; the Parcel constructor
        // must read them in exactly this order.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeByte((byte) (mirrored ? 1 : 0));

        dest.writeString(tag);
    }

    public McMaskParam(Parcel in) {
        // Only a byte of 1 reads as true; any other value gives false.
        enabled = in.readByte() == (byte) 1;
        editable = in.readByte() == (byte) 1;
        mirrored = in.readByte() == (byte) 1;

        tag = in.readString();
    }

    public static final Creator<McMaskParam> CREATOR = new Creator<McMaskParam>() {
        @Override
        public McMaskParam createFromParcel(Parcel in) {
            return new McMaskParam(in);
        }

        @Override
        public McMaskParam[] newArray(int size) {
            return new McMaskParam[size];
        }
    };
}
