/*
 * Face rectangle held as x, y, width and height doubles, which converts to and from JSON, formats
 * itself as text and can travel by Parcel or Java serialization. loadFromJSONObject is the checked
 * way in: a missing width or height defaults to -1 and makes it return null, while a missing x or
 * y stays at -1.
 */
package com.zalrolix.fplib.mode;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WDFace implements Serializable, Parcelable {
    public double x;
    public double y;
    public double width;
    public double height;

    public WDFace() {
    }

    /**
     * Example: {"x":10,"y":5,"width":40} leaves height at -1 and returns null;
     * {"width":0,"height":0} passes with x and y at -1.
     */
    public static WDFace loadFromJSONObject(JSONObject obj) {
        WDFace f = new WDFace();
        f.x = obj.optDouble("x", -1);
        f.y = obj.optDouble("y", -1);
        f.width = obj.optDouble("width", -1);
        f.height = obj.optDouble("height", -1);

        // validate
        if (f.width < 0 || f.height < 0)
            return null;
        return f;
    }

    public final JSONObject toJson() {
        final JSONObject json = new JSONObject();
        // put with a double throws only for NaN or infinite values; then the partly filled object
        // is still returned.
        try {
            json.put("x", this.x);
            json.put("y", this.y);
            json.put("width", this.width);
            json.put("height", this.height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final String toString() {
        // %f prints six decimals in the default locale, so the decimal separator may be a comma,
        // e.g. "x: 1,500000".
        return String.format(Locale.getDefault(), "x: %f, y: %f, w: %f, h: %f", x, y, width, height);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // This order (x, y, width, height) must match the Parcel constructor.
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeDouble(this.width);
        dest.writeDouble(this.height);
    }

    public WDFace(Parcel in) {
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.width = in.readDouble();
        this.height = in.readDouble();
    }

    public static final Creator<WDFace> CREATOR = new Creator<WDFace>() {
        @Override
        public WDFace createFromParcel(Parcel source) {
            return new WDFace(source);
        }

        @Override
        public WDFace[] newArray(int size) {
            return new WDFace[size];
        }
    };
}
