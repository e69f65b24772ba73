/*
 * Holds caption data as a JSONObject and passes it through a Parcel as its JSON text, rebuilding
 * the object when it is read back. The only state that survives parcelling is captionJson, so
 * anything else about a caption must live inside that JSON.
 */
package com.zalrolix.screens.garlevel.upsell.product.nordevio.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import app.core3.AppState;

import app.display.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NordeVioCaption implements Parcelable {

    static {
        ScreenUtils.dipToPixels(AppState.getApplication(), 5.0f);
    }

    /**
     * May be null, either because it was never set or because the parcelled text could not be
     * parsed.
     */
    public JSONObject captionJson;

    public NordeVioCaption() {
        new RectF();
        new RectF();
        new RectF();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A null caption is written as a null string, so the reading side sees null and leaves
        // captionJson null as well.
        dest.writeString(this.captionJson == null ? null : this.captionJson.toString());
    }

    public NordeVioCaption(Parcel in) {
        new RectF();
        new RectF();
        new RectF();
        String json = in.readString();
        // If the text is malformed, the JSONException is printed and captionJson stays null, so
        // the object is still created.
        if (json != null) {
            try {
                this.captionJson = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static final Parcelable.Creator<NordeVioCaption> CREATOR = new Parcelable.Creator() {
        @Override
        public NordeVioCaption createFromParcel(Parcel source) {
            return new NordeVioCaption(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new NordeVioCaption[size];
        }
    };
}
