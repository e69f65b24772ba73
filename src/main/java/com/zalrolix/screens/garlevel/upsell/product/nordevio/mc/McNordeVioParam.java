/*
 * Carries three on/off flags and a text label between Android components by writing them into a
 * Parcel and reading them back. Each boolean travels as one byte, 1 for true and 0 for false, and
 * the label follows as a nullable string.
 */
package com.zalrolix.screens.garlevel.upsell.product.nordevio.mc;

import android.os.Parcel;
import android.os.Parcelable;

public class McNordeVioParam implements Parcelable {

    public boolean leftEnabled = false;
    public boolean rightEnabled = false;
    public boolean flipped = false;
    public String label = null;

    public McNordeVioParam(String label, boolean leftEnabled, boolean rightEnabled, boolean flipped) {
        this.leftEnabled = leftEnabled;
        this.rightEnabled = rightEnabled;
        this.flipped = flipped;
        this.label = label;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order here (left, right, flipped, label) must match the read order in the
        // Parcel constructor, or the fields are restored into the wrong slots.
        dest.writeByte((byte) (this.leftEnabled ? 1 : 0));
        dest.writeByte((byte) (this.rightEnabled ? 1 : 0));
        dest.writeByte((byte) (this.flipped ? 1 : 0));
        dest.writeString(this.label);
    }

    public McNordeVioParam(Parcel in) {
        // Only a byte equal to 1 reads back as true, and any other value gives false.
        this.leftEnabled = in.readByte() == 1;
        this.rightEnabled = in.readByte() == 1;
        this.flipped = in.readByte() == 1;
        this.label = in.readString();
    }

    /**
     * The Parcelable framework uses this creator to rebuild instances and typed arrays on the
     * receiving side.
     */
    public static final Creator<McNordeVioParam> CREATOR = new Creator() {
        @Override
        public McNordeVioParam createFromParcel(Parcel source) {
            return new McNordeVioParam(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new McNordeVioParam[size];
        }
    };
}
