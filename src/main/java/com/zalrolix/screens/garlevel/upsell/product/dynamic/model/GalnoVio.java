/*
 * Converts a slot photo placement between three forms: the org.json object of its constructor and
 * toJson, a Parcel, and the fields themselves. Only the optional "edit" object fills editMeta, and
 * "grayed" is read in either a boolean or an array form. toJson always writes "grayed" back as a
 * boolean. The Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

import app.display.FileUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo placed in a slot of a dynamic product: the slot name, the id of the cart item that holds
 * the photo, and the optional crop/rotate/zoom edits.
 */
public class GalnoVio implements Parcelable {

    public String slot;

    public String photoId;

    public MDPhotoEditHelper.MDImageMeta editMeta;

    public GalnoVio() {
    }

    /**
     * Reads the form that toJson() writes. Without an "edit" object editMeta stays null.
     */
    public GalnoVio(JSONObject json) {
        // optString yields an empty string, not null, when the key is missing.
        this.slot = json.optString("slot");
        this.photoId = json.optString("photo_id");

        JSONObject editJson = json.optJSONObject("edit");
        if (editJson != null) {
            this.editMeta = new MDPhotoEditHelper.MDImageMeta();
            // Starts at 0, so a missing or unreadable "grayed" means no gray filter.
            this.editMeta.filterEffect = 0;
            // "grayed" is either a boolean or an array of filter objects.
            if (editJson.has("grayed")) {
                try {
                    // getBoolean throws when the value is not a boolean (an array, for one), which
                    // sends control to the array branch.
                    this.editMeta.filterEffect = editJson.getBoolean("grayed") ? 1 : 0;
                } catch (JSONException e) {
                    JSONArray filters = editJson.optJSONArray("grayed");
                    if (filters != null) {
                        // Only the first non-null object decides: name "gray" gives 1, any other
                        // name 0. For example, [{"name":"sepia"},{"name":"gray"}] gives 0.
                        for (int i = 0; i < filters.length(); i++) {
                            JSONObject filter = filters.optJSONObject(i);
                            if (filter != null) {
                                this.editMeta.filterEffect = filter.optString("name", "").equals("gray") ? 1 : 0;
                                break;
                            }
                        }
                    }
                }
            }
            this.editMeta.flipped = editJson.optBoolean("flipped");
            this.editMeta.offsetX = (float) editJson.optDouble("relativeOffsetX", 0.0);
            this.editMeta.offsetY = (float) editJson.optDouble("relativeOffsetY", 0.0);
            this.editMeta.rotate = (float) editJson.optDouble("rotate", 0.0);
            // Zoom defaults to 1.0, so the photo stays unscaled; offsets and rotate default to 0.
            this.editMeta.zoom = (float) editJson.optDouble("relativeZoom", 1.0);
        }
    }

    public GalnoVio(Parcel in) {
        this.slot = in.readString();
        this.photoId = in.readString();
        // Pairs with writeParcelable below; a null editMeta written there comes back null.
        this.editMeta = in.readParcelable(MDPhotoEditHelper.MDImageMeta.class.getClassLoader());
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("slot", slot);
            json.put("photo_id", photoId);
            if (editMeta != null) {
                JSONObject editJson = new JSONObject();
                editJson.put("relativeOffsetX", editMeta.offsetX);
                editJson.put("relativeOffsetY", editMeta.offsetY);
                editJson.put("rotate", editMeta.rotate);
                editJson.put("relativeZoom", editMeta.zoom);
                editJson.put("flipped", editMeta.flipped);
                // Any filterEffect other than 1 is written as false, so the array form never comes
                // back out.
                editJson.put("grayed", editMeta.filterEffect == 1);
                json.put("edit", editJson);
            }
        } catch (JSONException e) {
            // On failure the object is still returned, holding only the keys put before the error.
            e.printStackTrace();
        }
        return json;
    }

    public final GalnoVio duplicate() {
        // Passes this object and CREATOR to FileUtils2.copy.
        return FileUtils2.copy(this, CREATOR);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Must stay in the same order as the Parcel constructor's reads.
        parcel.writeString(this.slot);
        parcel.writeString(this.photoId);
        parcel.writeParcelable(this.editMeta, flags);
    }

    public static final Creator<GalnoVio> CREATOR = new Creator<GalnoVio>() {
        @Override
        public GalnoVio createFromParcel(Parcel source) {
            return new GalnoVio(source);
        }

        @Override
        public GalnoVio[] newArray(int size) {
            return new GalnoVio[size];
        }
    };
}
