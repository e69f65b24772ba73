/*
 * Mutable pair of float width and height that can travel in an Android Parcel or through Java
 * serialization; writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.alnoro.wrenda.commonlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Javabean class that represents a width and height as floating point values.
 */
public class SizeF implements Parcelable, Serializable {

    public float width;
    public float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }


    @Override
    @NonNull
    public final String toString() {
        return "SizeF = {width = " + this.width + "  height = " + this.height + "}";
    }

    @Override
    public final int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
        public SizeF createFromParcel(Parcel source) { return new SizeF(source); }
        public SizeF[] newArray(int size) { return new SizeF[size]; }
    };

    /**
     * Reads width then height, matching writeToParcel; swapping either order would silently
     * exchange the two values.
     */
    public SizeF(Parcel in) {
        this.width = in.readFloat();
        this.height = in.readFloat();
    }
}
