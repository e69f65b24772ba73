/*
 * Parcelable result of face detection: the face that was used, every detected face, and a point.
 * writeToParcel and the Parcel constructor must handle the fields in the same order (point, face,
 * list), because a Parcel is read back by position.
 */
package com.zalrolix.fplib.facedetection;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.fplib.mode.WDFace;

import java.util.List;

public class WDFaceResult implements Parcelable {
    public PointF facePoint;
    /**
     * The face that was used, passed to the constructor as usedFace.
     */
    public WDFace face;
    public List<WDFace> faces;

    public WDFaceResult(WDFace usedFace, List<WDFace> faces, PointF facePoint) {
        this.face = usedFace;
        this.faces = faces;
        this.facePoint = facePoint;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.facePoint, flags);
        dest.writeParcelable(this.face, flags);
        // writeTypedList writes a marker for a null list, and createTypedArrayList turns it back
        // into null.
        dest.writeTypedList(faces);
    }

    public WDFaceResult(Parcel in) {
        // The read order must match writeToParcel exactly.
        this.facePoint = in.readParcelable(PointF.class.getClassLoader());
        this.face = in.readParcelable(WDFace.class.getClassLoader());
        this.faces = in.createTypedArrayList(WDFace.CREATOR);
    }

    public static final Creator<WDFaceResult> CREATOR = new Creator<WDFaceResult>() {
        @Override
        public WDFaceResult createFromParcel(Parcel source) {
            return new WDFaceResult(source);
        }

        @Override
        public WDFaceResult[] newArray(int size) {
            return new WDFaceResult[size];
        }
    };
}
