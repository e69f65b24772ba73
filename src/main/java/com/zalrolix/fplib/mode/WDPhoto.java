/*
 * Parcelable description of a photo in the editing workflow: key, title, image meta, focus point,
 * faces, edit flags, file paths and the source Photo. getImagePath refreshes localPath from photo
 * whenever one is set. For a non-local source, the app config picks full or low resolution. The
 * Parcel constructor reads fields in writeToParcel's order; norriroPath is not written, so it is
 * null after unparcelling.
 */
package com.zalrolix.fplib.mode;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.context.AppController;

import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.List;

public class WDPhoto implements Parcelable {
    public String photoKey;
    public String photoTitle;

    public PhotoEditHelperBase.ImageMeta imageMeta;
    /**
     * Holds (-1, -1) until a point is set or read from a Parcel.
     */
    public PointF focusPoint = new PointF(-1, -1);
    public WDFace face;
    public List<WDFace> faces;

    // local photo data/ path

    public boolean edited = false;
    public boolean cropped = false;
    public String localPath;
    public String thumbnailPath;
    public Photo photo;
    /**
     * The editor's copy of the photo made by the Norriro workflow; not parcelled.
     */
    public String norriroPath;

    public WDPhoto() {
    }

    /**
     * Overwrites localPath on each call while photo is set; e.g. a non-local photo with full
     * resolution off yields photo.lowResPath. With photo null it returns the stored localPath,
     * which may be null.
     */
    public final String getImagePath() {
        if (photo != null) {
            if (photo.from == Source.Local) {
                localPath = photo.path;
            }
            else {
                localPath = AppController.getInstance().config.useFullResolution() ? photo.path : photo.lowResPath;
            }
        }
        return localPath;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photoKey);
        dest.writeString(this.photoTitle);
        dest.writeParcelable(this.imageMeta, flags);
        dest.writeParcelable(this.focusPoint, flags);
        dest.writeParcelable(this.face, flags);
        dest.writeTypedList(this.faces);
        dest.writeInt(this.edited ? 1 : 0);
        dest.writeInt(this.cropped ? 1 : 0);
        dest.writeString(this.localPath);
        dest.writeString(this.thumbnailPath);
        // Written with Java serialization, so the Photo type must be Serializable.
        dest.writeSerializable(this.photo);
    }

    public WDPhoto(Parcel in) {
        // Set explicitly so that both flags stay false if a later read in the try block fails.
        edited = false;
        cropped = false;
        this.photoKey = in.readString();
        this.photoTitle = in.readString();
        this.imageMeta = in.readParcelable(PhotoEditHelperBase.ImageMeta.class.getClassLoader());

        // An exception in any read below is printed and swallowed; fields not yet read keep their
        // defaults and the object is still returned.
        try {
            this.focusPoint = in.readParcelable(PhotoEditHelperBase.ImageMeta.class.getClassLoader());
            this.face = in.readParcelable(WDFace.class.getClassLoader());
            this.faces = in.createTypedArrayList(WDFace.CREATOR);
            this.edited = in.readInt() == 1;
            this.cropped = in.readInt() == 1;
            this.localPath = in.readString();
            this.thumbnailPath = in.readString();
            // A ClassCastException from this cast is caught like any other read failure.
            this.photo = (Photo) in.readSerializable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<WDPhoto> CREATOR = new Creator<WDPhoto>() {
        @Override
        public WDPhoto createFromParcel(Parcel source) {
            return new WDPhoto(source);
        }

        @Override
        public WDPhoto[] newArray(int size) {
            return new WDPhoto[size];
        }
    };
}
