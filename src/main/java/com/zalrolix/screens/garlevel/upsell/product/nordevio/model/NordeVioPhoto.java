/*
 * Represents one photo placed in a named slot, with optional edit settings, and converts it to and
 * from JSON and a Parcel. The JSON uses the keys slot, photo_id and edit, and its edit keys differ
 * from the meta field names: relativeOffsetX and relativeOffsetY hold the offsets and relativeZoom
 * holds the zoom. The filter is stored as a boolean "grayed", and when reading it may instead be
 * an array of effect objects.
 */
package com.zalrolix.screens.garlevel.upsell.product.nordevio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NordeVioPhoto implements Parcelable {
    public String slot;
    public String photoId;
    public MDPhotoEditHelper.MDImageMeta editMeta;

    public final JSONObject toJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("slot", slot);
            jsonObject.put("photo_id", photoId);
            if (editMeta != null) {
                final JSONObject editObj = new JSONObject();
                editObj.put("relativeOffsetX", editMeta.offsetX);
                editObj.put("relativeOffsetY", editMeta.offsetY);
                editObj.put("rotate", editMeta.rotate);
                editObj.put("relativeZoom", editMeta.zoom);
                editObj.put("flipped", editMeta.flipped);
                // Only filterEffect 1 is written as true. Any other value is written as false, so
                // values other than 0 and 1 do not survive a JSON round trip.
                editObj.put("grayed", editMeta.filterEffect == 1);
                jsonObject.put("edit", editObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.slot);
        dest.writeString(this.photoId);
        // editMeta may be null. It is read back with the MDImageMeta class loader in the Parcel
        // constructor.
        dest.writeParcelable(this.editMeta, flags);
    }

    public NordeVioPhoto() {
    }

    public NordeVioPhoto(Parcel in) {
        this.slot = in.readString();
        this.photoId = in.readString();
        this.editMeta = in.readParcelable(MDPhotoEditHelper.MDImageMeta.class.getClassLoader());
    }

    public static final Creator<NordeVioPhoto> CREATOR = new Creator() {
        @Override
        public NordeVioPhoto createFromParcel(Parcel source) {
            return new NordeVioPhoto(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new NordeVioPhoto[size];
        }
    };

    public NordeVioPhoto(JSONObject jsonObject) {
        this.slot = jsonObject.optString("slot");
        this.photoId = jsonObject.optString("photo_id");
        JSONObject editJson = jsonObject.optJSONObject("edit");
        if (editJson != null) {
            this.editMeta = new MDPhotoEditHelper.MDImageMeta();
            // The filter defaults to off when "grayed" is missing or cannot be read.
            this.editMeta.filterEffect = 0;
            if (editJson.has("grayed")) {
                try {
                    // getBoolean fails on an array, which sends control to the catch below. For
                    // example, [{"name":"gray"}] gives 1 and [{"name":"blur"}] gives 0.
                    this.editMeta.filterEffect = editJson.getBoolean("grayed") ? 1 : 0;
                } catch (JSONException e) {
                    try {
                        JSONArray grayed = editJson.optJSONArray("grayed");
                        if (grayed != null) {
                            // only the first effect entry decides the filter
                            for(int i = 0; i < grayed.length(); ++i) {
                                JSONObject effect = grayed.optJSONObject(i);
                                if (effect != null) {
                                    this.editMeta.filterEffect = effect.optString("name", "").equals("gray") ? 1 : 0;
                                    break;
                                }
                            }
                        }
                    } catch (Exception ignored) { }
                }
            }
            // Missing values fall back to the defaults given here: flipped false, offsets and
            // rotation 0, and zoom 1.
            this.editMeta.flipped = editJson.optBoolean("flipped");
            this.editMeta.offsetX = (float)editJson.optDouble("relativeOffsetX", 0.0);
            this.editMeta.offsetY = (float)editJson.optDouble("relativeOffsetY", 0.0);
            this.editMeta.rotate = (float)editJson.optDouble("rotate", 0.0);
            this.editMeta.zoom = (float)editJson.optDouble("relativeZoom", 1.0);
        }
    }
}
