/*
 * Describes one photo placed in a named slot: its id, its pixel width and height, and optional
 * edit settings. The edit settings cover relative offset, rotation, zoom, flips and a gray filter.
 * toJson and the JSON constructor use the same keys, so a photo written by one can be read by the
 * other, with filterEffect 1 stored as "grayed" true. A Parcel carries the same fields in a fixed
 * order that the Parcel constructor reads back.
 */
package com.zalrolix.screens.garlevel.upsell.product.drarino.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrariNoPhoto implements Parcelable {

    public String slot;
    public String photoId;

    /**
     * Null when the photo has no edits; toJson then writes no "edit" object, and the JSON
     * constructor leaves this null when "edit" is missing.
     */
    public MDPhotoEditHelper.MDImageMeta imageMeta;

    public int photoWidth;
    public int photoHeight;

    public DrariNoPhoto() {

    }

    /**
     * A JSONException is only printed, so the caller can get a partly filled object. Android's
     * JSONObject.put with a null value removes the key, so a null slot or photoId is simply
     * absent.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("slot", slot);
            json.put("photo_id", photoId);
            json.put("photo_width", photoWidth);
            json.put("photo_height", photoHeight);
            if (imageMeta != null) {
                JSONObject jsonMeta = new JSONObject();
                jsonMeta.put("relativeOffsetX", imageMeta.offsetX);
                jsonMeta.put("relativeOffsetY", imageMeta.offsetY);
                jsonMeta.put("rotate", imageMeta.rotate);
                jsonMeta.put("relativeZoom", imageMeta.zoom);
                jsonMeta.put("flipped", imageMeta.flipped);
                jsonMeta.put("flippedV", imageMeta.flippedVertical);
                // Any filterEffect other than 1 is written as false, so a round trip through JSON
                // keeps only the gray filter.
                jsonMeta.put("grayed", imageMeta.filterEffect == 1);
                json.put("edit", jsonMeta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slot);
        dest.writeString(photoId);
        // The Parcel constructor reads fields in exactly this order; the image meta is nested as a
        // Parcelable and may be null.
        dest.writeParcelable(imageMeta, flags);
        dest.writeInt(photoWidth);
        dest.writeInt(photoHeight);
    }

    public DrariNoPhoto(Parcel in) {
        this.slot = in.readString();
        this.photoId = in.readString();
        this.imageMeta = in.readParcelable(MDPhotoEditHelper.MDImageMeta.class.getClassLoader());
        this.photoWidth = in.readInt();
        this.photoHeight = in.readInt();
    }

    /**
     * Missing keys give an empty slot and id and zero width and height rather than an error.
     */
    public DrariNoPhoto(JSONObject json) {
        slot = json.optString("slot");
        photoId = json.optString("photo_id");
        photoWidth = json.optInt("photo_width");
        photoHeight = json.optInt("photo_height");
        JSONObject jsonMeta = json.optJSONObject("edit");
        if (jsonMeta != null) {
            imageMeta = new MDPhotoEditHelper.MDImageMeta();
            // Starts unfiltered, so a missing or unreadable "grayed" value means no filter.
            imageMeta.filterEffect = 0;
            if (jsonMeta.has("grayed")) {
                try {
                    // getBoolean accepts a boolean or the strings "true" and "false"; any other
                    // value throws and falls through to the list form.
                    imageMeta.filterEffect = jsonMeta.getBoolean("grayed") ? 1 : 0;
                } catch (JSONException e) {
                    // "grayed" may also come as a list of filters
                    try {
                        JSONArray filters = jsonMeta.optJSONArray("grayed");
                        if (filters != null) {
                            // Only the first object in the list decides: [{"name":"gray"}] gives
                            // 1, while [{"name":"sepia"},{"name":"gray"}] gives 0 because the loop
                            // stops after the first object.
                            for (int i = 0; i < filters.length(); i++) {
                                JSONObject obj = filters.optJSONObject(i);
                                if (obj != null) {
                                    String name = obj.optString("name", "");
                                    imageMeta.filterEffect = name.equals("gray") ? 1 : 0;
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            }
            imageMeta.flipped = jsonMeta.optBoolean("flipped");
            imageMeta.flippedVertical = jsonMeta.optBoolean("flippedV");
            // Offsets and rotation default to 0 and zoom to 1.0, so an "edit" object with only
            // flags still leaves the image unmoved and unscaled.
            imageMeta.offsetX = (float) jsonMeta.optDouble("relativeOffsetX", 0.0);
            imageMeta.offsetY = (float) jsonMeta.optDouble("relativeOffsetY", 0.0);
            imageMeta.rotate = (float) jsonMeta.optDouble("rotate", 0.0);
            imageMeta.zoom = (float) jsonMeta.optDouble("relativeZoom", 1.0);
        }
    }

    public static final Parcelable.Creator<DrariNoPhoto> CREATOR = new Parcelable.Creator<DrariNoPhoto>() {
        public DrariNoPhoto createFromParcel(Parcel in) {
            return new DrariNoPhoto(in);
        }

        public DrariNoPhoto[] newArray(int size) {
            return new DrariNoPhoto[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }
}
