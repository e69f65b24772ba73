package com.zalrolix.screens.garlevel.upsell.product.journal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one photo placement, made of a slot name, a photo id and optional edit metadata, and
 * converts it to and from JSON and parcels. toJson writes the edit values under "edit": relative
 * offsets, rotation, zoom, flip and a grayed flag. The JSON constructor reads the same keys back
 * with defaults.
 */
public class JournalPhoto implements Parcelable {
    public String slot;
    public String photoId;
    public MDPhotoEditHelper.MDImageMeta editMeta;

    public JournalPhoto() {
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("slot", this.slot);
            json.put("photo_id", this.photoId);
            if (this.editMeta != null) {
                JSONObject edit = new JSONObject();
                edit.put("relativeOffsetX", (double) this.editMeta.offsetX);
                edit.put("relativeOffsetY", (double) this.editMeta.offsetY);
                edit.put("rotate", (double) this.editMeta.rotate);
                edit.put("relativeZoom", (double) this.editMeta.zoom);
                edit.put("flipped", this.editMeta.flipped);
                // Only filterEffect 1 is written as grayed=true and every other value becomes
                // false, so a round trip keeps only gray or no filter.
                edit.put("grayed", this.editMeta.filterEffect == 1);
                json.put("edit", edit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.slot);
        dest.writeString(this.photoId);
        dest.writeParcelable(this.editMeta, flags);
    }

    public JournalPhoto(JSONObject json) {
        this.slot = json.optString("slot");
        // Missing "slot" or "photo_id" become "", and with no "edit" object editMeta stays null.
        this.photoId = json.optString("photo_id");
        JSONObject edit = json.optJSONObject("edit");
        if (edit != null) {
            this.editMeta = new MDPhotoEditHelper.MDImageMeta();
            // Starts at 0, so a missing or unreadable "grayed" means no filter.
            this.editMeta.filterEffect = 0;
            if (edit.has("grayed")) {
                try {
                    // "grayed" may be a boolean; when getBoolean fails it is read as an array
                    // whose first object decides: a name of "gray" gives 1, anything else 0.
                    // Errors in this fallback are swallowed.
                    this.editMeta.filterEffect = edit.getBoolean("grayed") ? 1 : 0;
                } catch (JSONException e) {
                    try {
                        JSONArray arr = edit.optJSONArray("grayed");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); ++i) {
                                JSONObject obj = arr.optJSONObject(i);
                                if (obj != null) {
                                    this.editMeta.filterEffect = obj.optString("name", "").equals("gray") ? 1 : 0;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e2) {
                    }
                }
            }

            this.editMeta.flipped = edit.optBoolean("flipped");
            this.editMeta.offsetX = (float) edit.optDouble("relativeOffsetX", 0);
            this.editMeta.offsetY = (float) edit.optDouble("relativeOffsetY", 0);
            this.editMeta.rotate = (float) edit.optDouble("rotate", 0);
            // Zoom defaults to 1 while offsets and rotation default to 0, so an empty "edit"
            // object gives an unscaled, unmoved, unrotated photo.
            this.editMeta.zoom = (float) edit.optDouble("relativeZoom", 1);
        }
    }

    public JournalPhoto(Parcel in) {
        this.slot = in.readString();
        this.photoId = in.readString();
        // writeParcelable wrote a null marker for a null editMeta, and readParcelable then returns
        // null; the class loader lets the metadata class be found.
        this.editMeta = in.readParcelable(MDPhotoEditHelper.MDImageMeta.class.getClassLoader());
    }

    public static final Creator<JournalPhoto> CREATOR = new Creator<JournalPhoto>() {
        public JournalPhoto createFromParcel(Parcel source) {
            return new JournalPhoto(source);
        }

        public JournalPhoto[] newArray(int size) {
            return new JournalPhoto[size];
        }
    };

}
