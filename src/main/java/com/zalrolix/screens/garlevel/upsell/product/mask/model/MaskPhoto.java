/*
 * Photo placed in a mask slot, holding the slot name, the photo id and optional edit metadata for
 * offsets, rotation, zoom, flip and a gray filter. It converts to and from JSON and a Parcel. When
 * reading JSON, the gray filter may be a boolean or an array of filter objects; toJson writes the
 * boolean form.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaskPhoto implements Parcelable {

    public MaskPhoto() {
    }

    public String slot;

    public String photoId;

    public MDPhotoEditHelper.MDImageMeta editMeta;

    /**
     * An edit object is written only when editMeta is set; on a JSONException, the keys added so
     * far are returned.
     */
    public final JSONObject toJson() {
        final JSONObject json = new JSONObject();

        try {
            json.put("slot", slot);
            json.put("photo_id", photoId);

            if (editMeta != null) {
                final JSONObject editJson = new JSONObject();
                editJson.put("relativeOffsetX", editMeta.offsetX);
                editJson.put("relativeOffsetY", editMeta.offsetY);
                editJson.put("rotate", editMeta.rotate);
                editJson.put("relativeZoom", editMeta.zoom);
                editJson.put("flipped", editMeta.flipped);

                // Only filterEffect 1 is written as grayed true; any other value is written as
                // false.
                boolean grayed = editMeta.filterEffect == 1;
                editJson.put("grayed", grayed);
                json.put("edit", editJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The order slot, photoId, editMeta must match the Parcel constructor.
        parcel.writeString(this.slot);
        parcel.writeString(this.photoId);
        parcel.writeParcelable(this.editMeta, i);
    }


    /**
     * Missing slot or photo_id become empty strings; without an edit object, editMeta stays null.
     */
    public MaskPhoto(JSONObject json) {
        this.slot = json.optString("slot");
        this.photoId = json.optString("photo_id");

        final JSONObject editJson = json.optJSONObject("edit");
        if (editJson != null) {
            this.editMeta = new MDPhotoEditHelper.MDImageMeta();
            // Stays 0, meaning no filter, when grayed is absent or can't be read.
            this.editMeta.filterEffect = 0;

            if (editJson.has("grayed")) {
                try {
                    // A non-boolean grayed throws here and falls through to the array form below.
                    this.editMeta.filterEffect = editJson.getBoolean("grayed") ? 1 : 0;

                } catch (JSONException e) {
                    try {
                        // Only the first object entry counts: [{"name":"gray"}] gives 1, while
                        // [{"name":"sepia"},{"name":"gray"}] gives 0.
                        JSONArray filters = editJson.optJSONArray("grayed");

                        if (filters != null) {
                            for (int i = 0; i < filters.length(); i++) {
                                JSONObject f = filters.optJSONObject(i);
                                if (f != null) {
                                    int filterEffect = f.optString("name", "").equals("gray") ? 1 : 0;

                                    this.editMeta.filterEffect = filterEffect;
                                    break;
                                }
                            }
                        }
                    }

                    catch (Exception ignored) { }
                }
            }

            // An empty edit object gives offsets 0, rotation 0, zoom 1 and no flip.
            this.editMeta.flipped = editJson.optBoolean("flipped");
            this.editMeta.offsetX = (float) editJson.optDouble("relativeOffsetX", 0.0);
            this.editMeta.offsetY = (float) editJson.optDouble("relativeOffsetY", 0.0);
            this.editMeta.rotate = (float) editJson.optDouble("rotate", 0.0);
            this.editMeta.zoom = (float) editJson.optDouble("relativeZoom", 1.0);
        }
    }

    public MaskPhoto(Parcel in) {
        this.slot = in.readString();
        this.photoId = in.readString();
        // A null editMeta written by writeParcelable reads back as null.
        this.editMeta = in.readParcelable(MDPhotoEditHelper.MDImageMeta.class.getClassLoader());
    }

    public static final Creator<MaskPhoto> CREATOR = new Creator<MaskPhoto>() {
        @Override
        public MaskPhoto createFromParcel(Parcel source) {
            return new MaskPhoto(source);
        }

        @Override
        public MaskPhoto[] newArray(int size) {
            return new MaskPhoto[size];
        }
    };
}
