/*
 * One photo placed in a page slot: the slot, the cart item it shows (photoId and guid), face data
 * and the edit state (offset, zoom, rotation, flips, gray filter). It round-trips through JSON
 * with toJSON and the JSON constructor, and through a Parcel in a fixed field order. findItem
 * resolves photoId to a cart item through the page's book or the current book. The setters for
 * photo id and image meta notify the owning page so the book sees the change.
 */
package com.zalrolix.calendar.mode;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.fplib.mode.WDFace;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.calendar.ServerUrls;
import app.calendar2.CartPhotoItem;
import app.core3.AppState;
import app.display.FileUtils2;
import app.imageedit.PhotoEditHelper2;
import app.log.Logger;
import app.media.AnalyticsTracker;

public class CALPhoto implements Parcelable {
    public String slot;
    public String photoId;
    public String guid;
    public boolean useFaceInfo = false;
    public boolean imageEdited = false;
    public CALPhotoEditHelperBase.ImageMeta imageMeta;
    public PhotoEditHelper2 editState = null;
    /**
     * Neither toJSON nor writeToParcel stores this field.
     */
    public int quantity = 1;
    public WDFace face;
    public List<WDFace> faces;
    /**
     * Starts at (-1, -1). It is kept in the Parcel but not in JSON.
     */
    public PointF position = new PointF(-1, -1);
    /**
     * Back-reference to the owning page. It is not written to the Parcel, so copyPhoto sets it
     * again by hand.
     */
    public CALPage page;

    public CALPhoto() {
    }

    public final CALPhoto copyPhoto() {
        CALPhoto newPhoto = FileUtils2.copy(this, CREATOR);
        // The copy is built through CREATOR, which does not carry the page, so the reference is
        // copied over here.
        newPhoto.page = this.page;
        return newPhoto;
    }

    public final JSONObject toJSON(CALPage.PageType pageType) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("slot", this.slot);
            obj.put("photo_id", this.photoId);
            // The guid is written only when it is non-empty.
            if (!TextUtils.isEmpty(guid)) {
                obj.put("guid", guid);
            }
            obj.put("isImageEdited", this.imageEdited);
            obj.put("isUseFaceInfo", this.useFaceInfo);

            if (this.imageMeta != null) {
                JSONObject edit = new JSONObject();
                edit.put("relativeOffsetX", this.imageMeta.offsetX);
                edit.put("relativeOffsetY", this.imageMeta.offsetY);
                edit.put("rotate", this.imageMeta.rotate);
                edit.put("relativeZoom", this.imageMeta.zoom);
                edit.put("flipped", this.imageMeta.flippedH);
                edit.put("flippedV", this.imageMeta.flippedV);
                // Saved as true only when filterEffect is 1; every other effect value is saved as
                // false.
                edit.put("grayed", this.imageMeta.filterEffect == 1);

                // fit_init is written only for front and rear cover pages, matching the JSON
                // constructor, which reads it only for those page types.
                if (pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear) {
                    edit.put("fit_init", this.imageMeta.fitInit);
                }
                obj.put("edit", edit);
            }
        } catch (JSONException e) {
            // On a JSON error the trace is printed and the object built so far is returned.
            e.printStackTrace();
        }
        return obj;
    }

    public final CartPhotoItem findItem() {
        // Find in target page first
        CartPhotoItem item = null;

        // A photo attached to a page with a book returns that book's lookup result as it is, even
        // when it is null. The current book is searched only for photos that have no such page.
        if (this.page != null && this.page.ixriTra != null) {
            return this.page.ixriTra.findItemById(photoId);
        }

        // Find in edit book last
        IxriTra book = BookManager.getInstance().currentBook;
        if (book != null) {
            item = book.findItemById(photoId);
        }

        if (item != null) {
            return item;
        }

        try {
            // When nothing is found and the id is empty, an analytics event with the install id
            // and cart id is sent. Errors while sending are printed and ignored, and the result is
            // null.
            if (TextUtils.isEmpty(this.photoId)) {
                AnalyticsTracker.sendEvent(AppState.getApplication(), "Empty item id", "WDPhoto", "account=" + ServerUrls.getInstallID() + ", cartID=" + CALPBCart.getInstance().cartId, Long.valueOf(1L));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void setImageMeta(CALPhotoEditHelperBase.ImageMeta meta) {
        // A null meta is ignored and the previous meta is kept.
        if (meta == null) {
            return;
        }

        Logger.i("Exif", meta.toString());

        this.imageMeta = meta;
        if (this.page != null) {
            this.page.notifyIxriTraChanged();
        }
    }

    public final void setPhotoId(String photoId) {
        // imageEdited is reset only when both the old and new ids are non-empty and differ,
        // ignoring case. Clearing the id keeps the flag.
        if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(this.photoId)) {
            // If set to different photo, need to reset isEdit flag
            if (!this.photoId.equalsIgnoreCase(photoId)) {
                this.imageEdited = false;
            }
        }

        this.photoId = photoId;
        if (this.page != null) {
            this.page.notifyIxriTraChanged();
        }
    }

    /**
     * Reads in the same order writeToParcel writes: slot, photoId, guid, imageMeta, position,
     * face, faces, useFaceInfo, imageEdited.
     */
    public CALPhoto(Parcel in) {
        this.slot = in.readString();
        this.photoId = in.readString();
        this.guid = in.readString();
        this.imageMeta = in.readParcelable(CALPhotoEditHelperBase.ImageMeta.class.getClassLoader());

        // If a read in this block throws, the trace is printed and the remaining fields keep their
        // defaults.
        try {
            this.position = in.readParcelable(CALPhotoEditHelperBase.ImageMeta.class.getClassLoader());
            this.face = in.readParcelable(WDFace.class.getClassLoader());
            this.faces = in.createTypedArrayList(WDFace.CREATOR);
            this.useFaceInfo = in.readInt() == 1;
            this.imageEdited = in.readInt() == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.slot);
        dest.writeString(this.photoId);
        dest.writeString(this.guid);
        dest.writeParcelable(this.imageMeta, flags);
        dest.writeParcelable(this.position, flags);
        dest.writeParcelable(this.face, flags);
        dest.writeTypedList(this.faces);
        dest.writeInt(this.useFaceInfo ? 1 : 0);
        dest.writeInt(this.imageEdited ? 1 : 0);
    }

    public CALPhoto(JSONObject obj, CALPage.PageType pageType) {
        CALPage.PageType coverRear = CALPage.PageType.CoverRear;
        CALPage.PageType coverFront = CALPage.PageType.CoverFront;

        slot = obj.optString("slot");
        photoId = obj.optString("photo_id");
        guid = obj.optString("guid");
        // A missing key gives false, for this flag and the next.
        imageEdited = obj.optBoolean("isImageEdited");
        useFaceInfo = obj.optBoolean("isUseFaceInfo");
        JSONObject edit = obj.optJSONObject("edit");
        if (edit != null) {
            imageMeta = new CALPhotoEditHelperBase.ImageMeta();
            // Defaults to no filter when "grayed" is absent.
            imageMeta.filterEffect = 0;

            if (edit.has("grayed")) {
                try {
                    // getBoolean throws when the value is not a boolean, which falls through to
                    // reading it as an array.
                    imageMeta.filterEffect = edit.getBoolean("grayed") ? 1 : 0;
                } catch (JSONException e) {

                    try {
                        JSONArray filterEffects = edit.optJSONArray("grayed");
                        if (filterEffects != null) {
                            // Only the first object element decides the result. For example,
                            // [{"name":"gray"}] gives 1 and any other name gives 0; later elements
                            // are not read.
                            for (int i = 0; i < filterEffects.length(); i++) {
                                JSONObject nodeObj = filterEffects.optJSONObject(i);
                                if (nodeObj != null) {
                                    String name = nodeObj.optString("name", "");
                                    imageMeta.filterEffect = name.equals("gray") ? 1 : 0;
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            }

            imageMeta.flippedH = edit.optBoolean("flipped");
            imageMeta.flippedV = edit.optBoolean("flippedV");
            imageMeta.offsetX = (float) edit.optDouble("relativeOffsetX", 0);
            imageMeta.offsetY = (float) edit.optDouble("relativeOffsetY", 0);
            imageMeta.rotate = (float) edit.optDouble("rotate", 0);
            // Missing values fall back to a zoom of 1 and to offsets and rotation of 0.
            imageMeta.zoom = (float) edit.optDouble("relativeZoom", 1);

            if (pageType == coverFront || pageType == coverRear) {
                imageMeta.fitInit = edit.optBoolean("fit_init");
            }
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<CALPhoto> CREATOR = new Creator<CALPhoto>() {
        @Override
        public CALPhoto createFromParcel(Parcel source) {
            return new CALPhoto(source);
        }

        @Override
        public CALPhoto[] newArray(int size) {
            return new CALPhoto[size];
        }
    };
}
