package com.zalrolix.fplib.workflow.edit;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fplib.workflow.selectphoto.local.LocalGalleryProvider;

import app.log.Logger;

/**
 * The sizes that lay out one photo in a frame (bitmap, canvas, frame, padding) and the photo's
 * edit state in currentMeta. Subclasses build the transform and the default layouts.
 */
public class PhotoEditHelperBase {

    /**
     * Edit state of one photo. Parcel order matters: writeToParcel and the Parcel constructor must
     * list the fields in the same order.
     */
    public static class ImageMeta implements Parcelable {
        /** the photo's rect in the frame */
        public RectF cropRect;
        public float offsetX = 0;
        public float offsetY = 0;
        public float zoom = 1.0f;
        /** rotation in radians */
        public float rotate = 0.0f;
        /** flipped horizontally */
        public boolean flipped = false;
        public boolean flippedVertical = false;
        public float frameWidth = 0f;
        public int filterEffect = 0;
        public int backgroundColor = 0;
        public boolean enhanced = false;
        public String filterName;
        public String extra;

        public ImageMeta() {
        }

        public ImageMeta(Parcel in) {
            cropRect = in.readParcelable(RectF.class.getClassLoader());
            offsetX = in.readFloat();
            offsetY = in.readFloat();
            zoom = in.readFloat();
            rotate = in.readFloat();
            flipped = in.readByte() != 0;
            flippedVertical = in.readByte() != 0;
            frameWidth = in.readFloat();
            filterEffect = in.readInt();
            backgroundColor = in.readInt();
            enhanced = in.readByte() != 0;
            filterName = in.readString();
            extra = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(cropRect, 0);
            out.writeFloat(offsetX);
            out.writeFloat(offsetY);
            out.writeFloat(zoom);
            out.writeFloat(rotate);
            out.writeByte((byte) (flipped ? 1 : 0));
            out.writeByte((byte) (flippedVertical ? 1 : 0));
            out.writeFloat(frameWidth);
            out.writeInt(filterEffect);
            out.writeInt(backgroundColor);
            out.writeByte((byte) (enhanced ? 1 : 0));
            out.writeString(filterName);
            out.writeString(extra);
        }

        public static final Creator<ImageMeta> CREATOR = new Creator<ImageMeta>() {
            @Override
            public ImageMeta createFromParcel(Parcel in) {
                return new ImageMeta(in);
            }

            @Override
            public ImageMeta[] newArray(int size) {
                return new ImageMeta[size];
            }
        };
    }

    /**
     * Fill covers the frame with the photo; Fit shows all of the photo inside the frame.
     */
    public enum LayoutMode {
        Fit,
        Fill
    }

    public enum ScaleMode {
        Fit,
        Fill
    }

    public enum VerticalAlign {
        VTop,
        VCenter
    }

    /**
     * A bitmap's size in pixels.
     */
    public static final class ImageSize {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public ImageSize bitmapSize;
    public SizeF canvasSize;
    public SizeF frameSize;
    public RectF padding = new RectF();
    /**
     * The print size the photo is laid out for, such as "4x6".
     */
    public String sizeSpec;
    public boolean forceFit = false;
    public ImageMeta currentMeta = new ImageMeta();

    /**
     * The same test as the device gallery's: w/h within 0.1 of 1.
     */
    public boolean isAlmostSquareBitmap(int w, int h) {
        return LocalGalleryProvider.isAlmostSquareBitmap(w, h);
    }

    public boolean isSelectSuqareSize(RectF rect) {
        return isAlmostSquareBitmap((int) rect.width(), (int) rect.height());
    }

    public static boolean nearlyEqual(float f1, float f2) {
        return Math.abs(f1 - f2) < 0.01f;
    }

    /**
     * Maps into [0, 2π), folding values within 0.01 of 2π to 0.
     */
    public static float normalizeRotation(float angle) {
        while (angle < 0.0f) {
            angle += 2.0 * Math.PI;
        }
        while (angle > 2.0 * Math.PI) {
            angle -= 2.0 * Math.PI;
        }
        if (nearlyEqual(angle, (float) (2.0 * Math.PI))) {
            angle = 0.0f;
        }
        return angle;
    }

    /**
     * A new rect, centred on rect, with domainRect's aspect ratio: Fit shrinks to lie inside,
     * Fill grows to cover. VTop then moves it up so its top meets rect's top.
     */
    public static RectF calcProperRect(RectF rect, RectF domainRect, LayoutMode layoutMode, VerticalAlign verticalAlign) {
        RectF rrect = new RectF(rect);
        float rectAspectRatio = rect.width() / rect.height();
        float domainAspectRatio = domainRect.width() / domainRect.height();
        boolean widthDecides = layoutMode == LayoutMode.Fit
                ? rectAspectRatio > domainAspectRatio
                : rectAspectRatio < domainAspectRatio;
        if (widthDecides) {
            float newW = rect.height() * domainAspectRatio;
            rrect.inset((rect.width() - newW) / 2, 0.0f);
        } else {
            float newH = rect.width() / domainAspectRatio;
            rrect.inset(0.0f, (rect.height() - newH) / 2);
        }
        if (verticalAlign == VerticalAlign.VTop) {
            rrect.offset(0, rect.top - rrect.top);
        } else if (verticalAlign != VerticalAlign.VCenter) {
            Logger.e("calcProperRect", "Invalid anchor");
        }
        return rrect;
    }
}
