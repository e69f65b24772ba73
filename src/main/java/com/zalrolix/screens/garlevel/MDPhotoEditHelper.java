/*
 * Holds the pan, zoom, rotation, flip, frame and filter state of a photo being edited, and turns
 * that state into an Android Matrix and screen geometry. imageMeta is the shared mutable state:
 * moveBy, scaleAround, rotateCounterClockwise and clampToBounds change it in place. Its
 * offsetX/offsetY mark where the image origin lands after buildMatrix applies flip, zoom and
 * rotate. imageSize, photoSize, canvasSize and insets must be set before the geometry methods run,
 * because they are dereferenced directly. applyMeta and computeRelativeMeta convert between
 * absolute metas and metas relative to the one from loadMeta, and faceAdjustedMeta places a
 * Fill-mode image around detected faces.
 */
package com.zalrolix.screens.garlevel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;

import java.util.List;
import java.util.Locale;

import app.log.Logger;

import app.designer.AppSettings;

public class MDPhotoEditHelper {
	
    /**
     * Chosen by calcProperRect: Fit shrinks the rect so the whole image shows inside the parent,
     * and Fill grows it until the image covers the parent.
     */
    public enum FitMode {
        Fit,
        Fill,
    }
    
    /**
     * Edit state for one image, in canvas units once applied; applyMeta and computeRelativeMeta
     * also use this type for offsets that are fractions of the crop size and for zoom ratios.
     */
    public static class MDImageMeta implements Parcelable {
        public MDImageMeta() {
        }

        /**
         * cropRect goes into a new RectF so the copy can be changed without touching the source;
         * size is not copied and stays null.
         */
        public MDImageMeta(MDImageMeta another) {
            offsetX = another.offsetX;
            offsetY = another.offsetY;
            zoom = another.zoom;
            rotate = another.rotate;
            flipped = another.flipped;
            flippedVertical = another.flippedVertical;
            frameWidth = another.frameWidth;
            filterEffect = another.filterEffect;
            cropRect = new RectF(another.cropRect);
        }

        public RectF cropRect;
        public float offsetX = 0;
        public float offsetY = 0;
        public float zoom = 1;
        public float rotate = 0;
        public boolean flipped = false;
        public boolean flippedVertical = false;
        public float frameWidth = 0;
        public int filterEffect = 0;

        /**
         * Not written to the parcel and not copied by the copy constructor, so it is lost in both.
         */
        public SizeF size;

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("offsetX:").append(offsetX).append(" offsetY:").append(offsetY);
            sb.append(" zoom:").append(zoom).append(" rotate:").append(rotate);
            sb.append(" flipped:").append(flipped).append(" flippedVertical:").append(flippedVertical);
            sb.append(" filterEffect:").append(filterEffect);
            sb.append("frameW:").append(frameWidth);
            return sb.toString();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * The write order must match the read order in the Parcel constructor exactly, because
         * fields are read back by position. Flags are stored as one byte each.
         */
        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(cropRect, 0);
            dest.writeFloat(offsetX);
            dest.writeFloat(offsetY);
            dest.writeFloat(zoom);
            dest.writeFloat(rotate);
            dest.writeByte(this.flipped ? (byte) 0x1 : (byte) 0x0);
            dest.writeByte(this.flippedVertical ? (byte) 0x1 : (byte) 0x0);
            dest.writeFloat(frameWidth);
            dest.writeInt(filterEffect);
        }

        /**
         * Reads the fields in the same order that writeToParcel wrote them; size stays null.
         */
        public MDImageMeta(Parcel in) {
            this.cropRect = in.readParcelable(RectF.class.getClassLoader());
            this.offsetX = in.readFloat();
            this.offsetY = in.readFloat();
            this.zoom = in.readFloat();
            this.rotate = in.readFloat();
            this.flipped = in.readByte() != (byte) 0x0;
            this.flippedVertical = in.readByte() != (byte) 0x0;
            this.frameWidth = in.readFloat();
            this.filterEffect = in.readInt();
        }

        public static final Creator<MDImageMeta> CREATOR = new Creator<MDImageMeta>() {
            @Override
            public MDImageMeta createFromParcel(Parcel source) {
                return new MDImageMeta(source);
            }

            @Override
            public MDImageMeta[] newArray(int size) {
                return new MDImageMeta[size];
            }
        };

    }

    /**
     * The live edit state that the gesture, clamp and face methods change; applyMeta, resetMeta
     * and centerOnFace replace it with a new object.
     */
    public MDImageMeta imageMeta;
    public SizeF canvasSize;
    public RectF insets;
    public boolean faceDetected;
    /**
     * Stays (-1,-1) until a load method runs with a non-null item.
     */
    public PointF eyeCenter = new PointF(-1,-1);
    public WDFace mainFace;
    public List<WDFace> faces;

    public MDPhotoEditHelper() {
        imageMeta = new MDImageMeta();
        faceDetected = false;
    }

    /**
     * Sizes are kept as floats, because setReferenceSize may change width to a non-integer value.
     */
    public static final class ImageSize {
        public ImageSize(int inWidth, int inHeight) {
            width = inWidth;
            height = inHeight;
        }

        public float width;
        public float height;
    }

    public ImageSize imageSize;
    public SizeF referenceSize;
    public SizeF photoSize;

    /**
     * A null item leaves the face fields unchanged; the same holds for loadFromCardItem.
     */
    public final void loadFromCartItem(MDCart.MDCartItem item) {
        if (item != null) {
            eyeCenter = new PointF((float)item.faceX, (float)item.faceY);
            mainFace = item.face;
            faces = item.faces;
        }
    }

    public final void loadFromCardItem(MDSyleNiaCart.CardItem item) {
        if (item == null) {
            return;
        }

        eyeCenter = new PointF((float)item.getEyeCenterX(), (float)item.getEyeCenterY());
        mainFace = item.getTotalFace();
        faces = item.getFaces();
    }



    /**
     * VTop moves the computed rect so its top meets the parent top; VCenter keeps the centring
     * that the symmetric inset already gives.
     */
    public enum VerticalAnchor {
        VTop,
        VCenter,
    }

    /**
     * Both parentRect and imageRect must have non-zero height, since their ratios divide by it.
     * Only imageRect's aspect ratio is used, not its size or position.
     */
    public static RectF calcProperRect(RectF parentRect, RectF imageRect, FitMode mode, VerticalAnchor vertAnchor) {
    	RectF crop = new RectF(parentRect);
    	float parentRatio = parentRect.width() / parentRect.height();
    	float imageRatio = imageRect.width() / imageRect.height();
    	switch (mode) {
    		case Fit:
    			// shrink to fit inside the parent
    			if (parentRatio > imageRatio) {
    				// Example: parent 200x100 (ratio 2) and image 100x100 (ratio 1) take this
    				// branch with an inset of (200 - 100*1)/2 = 50 per side, giving a centred
    				// 100x100 rect.
    				crop.inset((parentRect.width() - parentRect.height() * imageRatio) / 2, 0);
    			} else {
    				crop.inset(0, (parentRect.height() - parentRect.width() / imageRatio) / 2);
    			}
    			break;
    		case Fill:
    			// grow to cover the parent
    			if (parentRatio < imageRatio) {
    				// A negative inset grows the rect. Example: parent 200x100 and image 100x100
    				// take the else branch with an inset of (100 - 200/1)/2 = -50, giving 200x200
    				// with its top at -50; VTop then shifts it down by 50.
    				crop.inset((parentRect.width() - parentRect.height() * imageRatio) / 2, 0);
    			} else {
    				crop.inset(0, (parentRect.height() - parentRect.width() / imageRatio) / 2);
    			}
    			break;
    		default:
    			Logger.e("calcProperRect", "Invalid option");
    			break;
    	}
    	switch (vertAnchor) {
    		case VTop:
    			crop.offset(0, parentRect.top - crop.top);
    			break;
    		case VCenter:
    			break;
    		default:
    			Logger.e("calcProperRect", "Invalid anchor");
    			break;
    	}
    	return crop;
    }

    /**
     * The tolerance is absolute: 0.01 in whatever unit is passed, which for angles is about 0.57
     * degrees.
     */
    public static boolean isAlmostEqual(float a, float b) {
        if (Math.abs(a - b) < 0.01f) {
            return true;
        }
        return false;
    }

    /**
     * Brings a radian angle into the range [0, 2π). Example: -π/2 gains 2π and becomes 3π/2 (about
     * 4.712).
     */
    public static float normalizeAngle(float angle){
        while (angle < 0) {
            angle += 2 * Math.PI;
        }
        while (angle > 2 * Math.PI) {
            angle -= 2 * Math.PI;
        }
        // Values exactly at 2π, or just below it, would pass both loops, so they are snapped to 0.
        // This lets the right-angle checks in clampToBounds see 0.
        if (isAlmostEqual(angle, 2 * (float)Math.PI)) {
            angle = 0;
        }
        return angle;
    }

    /**
     * mapRect writes into rect itself. Example: (0,0,10,10) scaled by 2 becomes (-5,-5,15,15),
     * keeping centre (5,5).
     */
    public static void scaleRect(RectF rect, float scale) {
        // scale the rect around its own center
        Matrix matrix = new Matrix();
        matrix.postTranslate(-rect.centerX(), -rect.centerY());
        matrix.postScale(scale, scale);
        matrix.postTranslate(rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
    }
    
    /**
     * True when the stored user name contains a fixed marker, ignoring case; a null name gives
     * false.
     */
    public static boolean isTestUser() {
    	//see if we are in test account
    	String userName = AppSettings.getInstance().userName;
    	if (userName != null && userName.toLowerCase(Locale.ROOT).contains("iseeme")) {
    		return true;
    	}
    	return false;
    }

    /**
     * Reverses computeRelativeMeta: relative offsets are fractions of the base crop size, and
     * relative zoom is a ratio to the base zoom. Example: crop width 400, base offsetX 20 and
     * relative 0.1 give 400*0.1 + 20 = 60; base zoom 1.5 times relative 2 gives 3.
     */
    public final void applyMeta(MDImageMeta meta) {
        // Stored on the current imageMeta before loadMeta is called, so the new frame width is
        // already in place while that call runs. result repeats it because imageMeta is replaced
        // at the end.
        imageMeta.frameWidth = meta.frameWidth;
        
        MDImageMeta _meta = loadMeta();
        MDImageMeta result = new MDImageMeta();
        result.cropRect = _meta.cropRect;

        result.offsetX = _meta.cropRect.width() * meta.offsetX + _meta.offsetX;
        result.offsetY = _meta.offsetY + _meta.cropRect.height() * meta.offsetY;

        result.zoom = _meta.zoom * meta.zoom;
        // Rotation is taken as an absolute angle, not combined with the base; the flips, filter
        // and frame are also taken from meta as they are.
        result.rotate = normalizeAngle(meta.rotate);
        
        result.flipped = meta.flipped;
        result.flippedVertical = meta.flippedVertical;
        result.filterEffect = meta.filterEffect;
        result.frameWidth = meta.frameWidth;

        imageMeta = result;

        
    }

    /**
     * A new image size drops the old referenceSize, so its ratio no longer applies until
     * setReferenceSize is called again.
     */
    public final void setImageSize(ImageSize size) {
        imageSize = size;
        referenceSize = null;
    }

    /**
     * Sizes with a zero or negative side are ignored. A valid size is stored even when imageSize
     * is not yet set, but it only changes the image when imageSize already exists with positive
     * sides.
     */
    public final void setReferenceSize(SizeF size) {
        if (Float.compare(size.width, 0) <= 0 || Float.compare(size.height, 0) <= 0) {
            return;
        }

        referenceSize = size;
        if (imageSize == null) {
            return;
        }
        if (Float.compare(imageSize.width, 0) <= 0 || Float.compare(imageSize.height, 0) <= 0) {
            return;
        }
        // Example: an image of 300x200 (ratio 1.5) with a reference of 100x100 (ratio 1) keeps
        // height 200 and gets width 200*1 = 200. imageSize is changed in place.
        float imageRatio = imageSize.width / imageSize.height;
        float referenceRatio = referenceSize.width / referenceSize.height;
        if (Float.compare(imageRatio, referenceRatio) == 0) {
            // If values are already equal, make sure they share exact same value.
            // This is to avoid the case when previous code only sets height explicitly, it calculates the width here by multiplying
            // with a float value, there is chance that when we calculate height again with the float height, the float height
            // not exactly equal to the explicitly-set height value.
            return;
        }
        // If imageSize's ratio is different from reference size's ratio, we want to use reference size's ratio
        imageSize.width = imageSize.height * referenceRatio;
    }

    public MDImageMeta loadMeta() {
        throw null;
    }

    public MDImageMeta getMeta() {
        return imageMeta;
    }


    public FitMode getScaleMode() {
        throw null;
    }

    /**
     * Starts again from the meta that loadMeta gives, discarding the current edits, and then
     * places the face with no extra face adjustment. Passing 0,0 skips the face-box zoom branch in
     * faceAdjustedMeta.
     */
    public final void centerOnFace() {
        imageMeta = loadMeta();
        imageMeta = faceAdjustedMeta(imageMeta, 0, 0);
    }

    /**
     * Order matters: each flip first mirrors and then shifts back by the image size, so the image
     * still covers [0,w]x[0,h]. Then come zoom, rotation about the origin, and the offset. So
     * offsetX/offsetY is where the image origin ends up. imageSize must be set when a flip is on.
     */
    public final Matrix buildMatrix(MDImageMeta meta) {
        Matrix result = new Matrix();
        if (meta.flipped) {
            result.postScale(-1, 1);
            result.postTranslate(imageSize.width, 0);
        }

        if (meta.flippedVertical) {
            result.postScale(1, -1);
            result.postTranslate(0, imageSize.height);
        }

        result.postScale(meta.zoom, meta.zoom);
        // meta.rotate is in radians, while Matrix.postRotate takes degrees.
        result.postRotate((float)Math.toDegrees(meta.rotate), 0, 0);
        result.postTranslate(meta.offsetX, meta.offsetY);
        return result;
    }

    /**
     * Fits photoSize, centred, inside the canvas minus insets. With a frame, the area is first
     * shrunk by the frame thickness and the photo is fitted again.
     */
    public final RectF getDisplayRect() {
        RectF tmp = new RectF(insets.left, insets.top, canvasSize.width - insets.right, canvasSize.height - insets.bottom);
        RectF displayRect = calcProperRect(tmp, new RectF(0, 0, photoSize.width, photoSize.height), FitMode.Fit, VerticalAnchor.VCenter);
        if (this.imageMeta.frameWidth > 0.01f) {
            float longerSide = Math.max(displayRect.width(), displayRect.height());
            float shorterSide = Math.min(photoSize.width, photoSize.height);
            float longerPhotoLength = Math.max(photoSize.width, photoSize.height);;
            // Converts the frame width from photo units to display units, then scales it by the
            // short/long side ratio. Example: display long side 1000, photo 2000x1500 and
            // frameWidth 100 give nWidth = 50 and nHeight = 1500*50/2000 = 37.5.
            float nWidth = (longerSide * this.imageMeta.frameWidth)/longerPhotoLength;
            float nHeight = (shorterSide * nWidth)/longerPhotoLength;

            RectF targetRect = null;
            // This choice uses imageSize, not photoSize. Landscape or near-square images get
            // nWidth on three sides and 2*nHeight - nWidth at the bottom (25 in the example
            // above). Portrait images get nHeight on the sides and nWidth on top and bottom.
            if (imageSize.width > imageSize.height || isAlmostSquareBitmap(imageSize.width, imageSize.height)) {
                targetRect = new RectF(tmp.left + nWidth, tmp.top + nWidth, tmp.right - nWidth, (float)(tmp.bottom - (2.0 * nHeight - nWidth)));
            } else {
                targetRect = new RectF(tmp.left + nHeight, tmp.top + nWidth, tmp.right - nHeight, tmp.bottom - nWidth);
            }
            displayRect = calcProperRect(targetRect, new RectF(0, 0, photoSize.width, photoSize.height), FitMode.Fit, VerticalAnchor.VCenter);
        }
        return displayRect;
    }

    /**
     * Grows and shifts the image so that it stays consistent with the display rect, then writes
     * the result back into imageMeta. Test accounts are exempt.
     */
    public void clampToBounds() {
        if (isTestAccount()) {
            return;
        }

        RectF boundsRect = getDisplayRect();
        // The image's screen bounding box under the current meta; for rotated images it is the box
        // of the rotated rect.
        RectF offscreenRect = new RectF(0, 0, imageSize.width, imageSize.height);
        Matrix matrix = buildMatrix(imageMeta);
        matrix.mapRect(offscreenRect);
        // The scale is never below 1, so clamping can only enlarge the image, around the centre of
        // its box.
        float ratio = computeFitScale(offscreenRect, boundsRect);
        ratio = ratio > 1.0f ? ratio : 1.0f;
        scaleRect(offscreenRect, ratio);
        // On each axis, a box smaller than the bounds is pulled back inside past whichever edge it
        // crossed. A box larger than the bounds is pushed so no gap opens. Example: bounds 0..100
        // and box 10..130 (wider) have left 10 > 0, so the box shifts by -10 to 0..120.
        if (offscreenRect.width() < boundsRect.width()) {
            if (offscreenRect.right > boundsRect.right) {
                offscreenRect.offset(boundsRect.right - offscreenRect.right, 0);
            } else if (offscreenRect.left < boundsRect.left) {
                offscreenRect.offset(boundsRect.left - offscreenRect.left, 0);
            }
        } else {
            if (offscreenRect.right < boundsRect.right) {
                offscreenRect.offset(boundsRect.right - offscreenRect.right, 0);
            } else if (offscreenRect.left > boundsRect.left) {
                offscreenRect.offset(boundsRect.left - offscreenRect.left, 0);
            }
        }

        if (offscreenRect.height() < boundsRect.height()) {
            if (offscreenRect.bottom > boundsRect.bottom) {
                offscreenRect.offset(0, boundsRect.bottom - offscreenRect.bottom);
            } else if (offscreenRect.top < boundsRect.top) {
                offscreenRect.offset(0, boundsRect.top - offscreenRect.top);
            }
        } else {
            if (offscreenRect.bottom < boundsRect.bottom) {
                offscreenRect.offset(0, boundsRect.bottom - offscreenRect.bottom);
            } else if (offscreenRect.top > boundsRect.top) {
                offscreenRect.offset(0, boundsRect.top - offscreenRect.top);
            }
        }

        // The offset is the mapped image origin, and under each right angle it sits at a different
        // corner of the box: 0 gives top-left, π/2 top-right, π bottom-right, and 3π/2
        // bottom-left. For any other angle none of these branches runs, so imageMeta keeps its
        // offsets and zoom and the clamped box is discarded.
        if (isAlmostEqual(imageMeta.rotate, 0)) {
            imageMeta.offsetX = offscreenRect.left;
            imageMeta.offsetY = offscreenRect.top;
            imageMeta.zoom = imageMeta.zoom * ratio;
        } else if (isAlmostEqual(imageMeta.rotate, (float)Math.PI / 2)) {
            imageMeta.offsetX = offscreenRect.left + offscreenRect.width();
            imageMeta.offsetY = offscreenRect.top;
            imageMeta.zoom = imageMeta.zoom * ratio;
        } else if (isAlmostEqual(imageMeta.rotate, (float)Math.PI)) {
            imageMeta.offsetX = offscreenRect.left + offscreenRect.width();
            imageMeta.offsetY = offscreenRect.top + offscreenRect.height();
            imageMeta.zoom = imageMeta.zoom * ratio;
        } else if (isAlmostEqual(imageMeta.rotate, (float)Math.PI * 3 / 2)) {
            imageMeta.offsetX = offscreenRect.left;
            imageMeta.offsetY = offscreenRect.top + offscreenRect.height();
            imageMeta.zoom = imageMeta.zoom * ratio;
        } 
    }

    /**
     * Near-square means a width/height ratio between 0.9 and 1.1 inclusive. Example: 1000x1080
     * gives about 0.926, which is true. A zero height gives an infinite or NaN ratio, which is
     * false.
     */
    public static boolean isAlmostSquareBitmap(Bitmap bitmap) {
        float rate = (float)bitmap.getWidth() / bitmap.getHeight();
        return rate >= 0.9f && rate <= 1.1f;
    }

    public static boolean isAlmostSquareBitmap(float width, float height) {
        float rate = width / height;
        if (rate >= 0.9f && rate <= 1.1f) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAlmostSquareBitmap(int width, int height) {
        float rate = (float)width / height;
        if (rate >= 0.9f && rate <= 1.1f) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tells whether meta keeps the image centre close enough to the canvas centre. It is used to
     * gate test-account gestures.
     */
    public final boolean isNearCenter(MDImageMeta meta) {
        Matrix matrix = new Matrix(buildMatrix(meta));
        RectF outRect = new RectF(0, 0, imageSize.width, imageSize.height);
        // The image is first fitted into the display rect. The unzoomed fitted box at the origin
        // is then mapped through meta's matrix to find its on-screen centre and size.
        RectF tmp = calcProperRect(getDisplayRect(), outRect, FitMode.Fit, VerticalAnchor.VCenter);
        outRect = new RectF(0, 0, tmp.width(), tmp.height());
        RectF mapped = new RectF(outRect);
        matrix.mapRect(mapped);
        RectF canvasRect = new RectF(0, 0, canvasSize.width, canvasSize.height);
        float[] points = new float[2];
        points[0] = outRect.centerX();
        points[1] = outRect.centerY();
        matrix.mapPoints(points);
        PointF centerPoint = new PointF(points[0], points[1]);
        double distance = Math.sqrt(Math.pow(centerPoint.x - canvasRect.centerX(), 2) + Math.pow(centerPoint.y - canvasRect.centerY(), 2));
        // The allowed distance is 80% of the smaller of the two half-sums of the canvas and mapped
        // sizes. Example: a 1000x800 canvas and a 600x400 image give min(800, 600) = 600, so the
        // limit is 480.
        float minDistance = Math.min((canvasRect.width() + mapped.width()) / 2, (canvasRect.height() + mapped.height()) / 2);
        if (distance < minDistance * 0.8f) { //don't move too far from center
            return true;
        }

        return false;
    }

    /**
     * Replaces every current edit with the meta from loadMeta.
     */
    public final void resetMeta() {
        imageMeta = loadMeta();

    }

    public float computeFitScale(RectF outRect, RectF boundsRect) {
    	throw null;
    }
    
    public static boolean isTestAccount() {
        //see if we are in test account
        String userName = AppSettings.getInstance().userName;
        if (userName != null && userName.toLowerCase(Locale.ROOT).contains("iseeme")) {
            return true;
        }
        return false;
    }

    /**
     * Scaling the offset about pt while multiplying zoom keeps the content under pt fixed on
     * screen. Example: pt (100,100), offset (0,0) and scale 2 give offset (-100,-100) and twice
     * the zoom.
     */
    public final void scaleAround(PointF pt, float scale) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-pt.x, -pt.y);
        matrix.postScale(scale, scale);
        matrix.postTranslate(pt.x, pt.y);
        float[] points = new float[2];
        points[0] = imageMeta.offsetX;
        points[1] = imageMeta.offsetY;
        matrix.mapPoints(points);
        // For test accounts the change is tried on a copy first. It is applied only if the
        // resulting zoom stays within 0.5 to 3.0 and isNearCenter accepts it; otherwise the
        // gesture is dropped.
        if (isTestAccount()) {
            MDImageMeta testMeta = new MDImageMeta(imageMeta);
            testMeta.offsetX = points[0];
            testMeta.offsetY = points[1];
            testMeta.zoom = testMeta.zoom * scale;
            float newZoom = imageMeta.zoom * scale;
            if (newZoom >= 0.5 && newZoom <= 3.0 && isNearCenter(testMeta)) {
                imageMeta.offsetX = points[0];
                imageMeta.offsetY = points[1];
                imageMeta.zoom *= scale;
            }
        } else {
            imageMeta.offsetX = points[0];
            imageMeta.offsetY = points[1];
            imageMeta.zoom *= scale;
        }
    }

    /**
     * Test accounts move only when the shifted copy still passes isNearCenter. Other accounts move
     * freely, and clampToBounds is what limits them.
     */
    public final void moveBy(float dx, float dy) {
        if (isTestAccount()) {
            MDImageMeta testMeta = new MDImageMeta(imageMeta);
            testMeta.offsetX = imageMeta.offsetX + dx;
            testMeta.offsetY = imageMeta.offsetY + dy;
            if (isNearCenter(testMeta)) {
                imageMeta.offsetX += dx;
                imageMeta.offsetY += dy;
            }
        } else {
            imageMeta.offsetX += dx;
            imageMeta.offsetY += dy;
        }
    }

    /**
     * Turns the image a quarter turn counter-clockwise on screen about the display rect's centre.
     * The offset point is rotated by -90° and the stored angle is lowered by π/2.
     */
    public final void rotateCounterClockwise() {
        RectF boundsRect = getDisplayRect();
        PointF realCenter = new PointF(boundsRect.centerX(), boundsRect.centerY());
        Matrix matrix = new Matrix();
        matrix.postTranslate(-realCenter.x, -realCenter.y);
        matrix.postRotate(-90);
        matrix.postTranslate(realCenter.x, realCenter.y);
        float[] points = new float[2];
        points[0] = imageMeta.offsetX;
        points[1] = imageMeta.offsetY;
        // Example: with centre (50,50), offset (0,0) becomes (-50,-50) relative to the centre,
        // then (-50,50) after -90°, and finally (0,100).
        matrix.mapPoints(points);
        imageMeta.offsetX = points[0];
        imageMeta.offsetY = points[1];
        // Normalising keeps the angle on the values that clampToBounds expects. Example: rotate 0
        // becomes -π/2 and then 3π/2.
        imageMeta.rotate = normalizeAngle((float)(imageMeta.rotate - Math.PI / 2));
    }


    /**
     * Changes meta in place and returns it. In Fit mode it is returned untouched. In Fill mode the
     * image is sized from the top of the display, optionally zoomed to a face, and shifted so the
     * face sits at the canvas centre while the image still covers the display.
     */
    public final MDImageMeta faceAdjustedMeta(MDImageMeta meta, float faceLeftAdjust, float faceTopAdjust) {
        Logger.d("face_detect", "getMetaWithFaceDetection");
        FitMode mode = getScaleMode();
        if (mode == FitMode.Fit) {
            return meta;
        }
        RectF displayRect = new RectF(insets.left, insets.top, canvasSize.width - insets.right, canvasSize.height - insets.bottom);
        RectF imageRect = calcProperRect(displayRect, new RectF(0, 0, imageSize.width, imageSize.height), mode, VerticalAnchor.VTop);
        WDFace face = mainFace;
        // The zoom branch needs both adjust factors above zero and a non-empty faces list. It uses
        // faces.get(0), not mainFace, and writes the adjusted box back into that face object, so
        // repeated calls start from already-adjusted values.
        if (faceLeftAdjust > 0 && faceTopAdjust > 0 && faces != null && faces.size() > 0 && mainFace != null) {
            faceDetected = true;
            // narrow the first face box and move it vertically, then zoom so it fills the display
            face = faces.get(0);
            double faceWidth = face.width;
            double faceHeight = face.height;
            // Face values are fractions of the image. Narrowing to faceLeftAdjust of the width
            // about the same centre: x 0.4, width 0.2 and adjust 0.5 give x 0.45 and width 0.1,
            // with the centre still at 0.5.
            face.x = (1.0f - faceLeftAdjust) * faceWidth / 2.0 + face.x;
            double faceTop = face.y;
            // The box height becomes 40% of the face height, centred faceTopAdjust face-heights
            // below the face top.
            double adjustedHeight = faceHeight * 0.4f;
            face.y = faceTopAdjust * faceHeight - adjustedHeight / 2.0 + faceTop;
            face.width = faceWidth * faceLeftAdjust;
            face.height = adjustedHeight;
            // The zoom needed for the narrowed face width, or for the full original face height,
            // to fill the display. It is never below 1.
            float scale = Math.max(1.0f,
                    Math.max(displayRect.width() / (imageRect.width() * (float) faceWidth * faceLeftAdjust),
                    displayRect.height() / (imageRect.height() * (float) faceHeight * 1.0f)));
            if (scale > 1.0f) {
                float width = imageRect.width();
                float height = imageRect.height();
                // Grows the rect from its top-left corner; the face is moved to the centre later.
                imageRect.right = width * scale + imageRect.left;
                imageRect.bottom = height * scale + imageRect.top;
            }
            meta.zoom = scale * meta.zoom;
        } else {
            faceDetected = false;
        }
        // Width and height are read after any zoom, so later edge moves keep this size.
        float width = imageRect.width();
        float height = imageRect.height();
        PointF imageCenter = new PointF(0, 0);
        imageCenter.x = imageRect.width() / 2;
        imageCenter.y = imageRect.height() / 2;
        RectF canvasRect = new RectF(0, 0, canvasSize.width, canvasSize.height);
        PointF canvasCenter = new PointF(0, 0);
        canvasCenter.x = canvasRect.width() / 2;
        canvasCenter.y = canvasRect.height() / 2;
        if (mainFace != null && face != null) {
            double faceLeftPos = face.x * imageRect.width() + imageRect.left;
            double faceTopPos = face.y * imageRect.height() + imageRect.top;
            RectF faceRect = new RectF((float) faceLeftPos, (float) faceTopPos,
                    (float) (face.width * imageRect.width() + faceLeftPos),
                    (float) (face.height * imageRect.height() + faceTopPos));
            Logger.d("face_detect", faceRect.toString());
            PointF faceCenter = new PointF(0, 0);
            faceCenter.x = (float) (face.width * imageRect.width() / 2.0 + faceLeftPos);
            faceCenter.y = (float) (face.height * imageRect.height() / 2.0 + faceTopPos);
            if (mode == FitMode.Fit) {
                return meta;
            }
            if (mode == FitMode.Fill) {
                // When the face box fits, its centre is moved to the canvas centre vertically.
                // When its top is above the canvas, the image moves down by that overhang instead.
                if (faceRect.height() > canvasRect.height()) {
                    imageRect.top += canvasCenter.y - faceCenter.y;
                    imageRect.bottom = imageRect.top + height;
                } else if (faceRect.top < canvasRect.top) {
                    imageRect.top += Math.abs(faceRect.top);
                    imageRect.bottom = imageRect.top + height;
                } else {
                    imageRect.top += canvasCenter.y - faceCenter.y;
                    imageRect.bottom = imageRect.top + height;
                }
                // After the move, the image must still cover the display. If its bottom rose above
                // the display bottom, or its top fell below the display top, it is snapped to that
                // edge. The same is done horizontally below.
                if (imageRect.bottom < displayRect.bottom) {
                    imageRect.top = displayRect.bottom - imageRect.height();
                    imageRect.bottom = imageRect.top + height;
                }
                if (imageRect.top > displayRect.top) {
                    imageRect.top = displayRect.top;
                    imageRect.bottom = displayRect.top + height;
                }
                if (faceRect.width() > canvasRect.width()) {
                    imageRect.left += canvasCenter.x - faceCenter.x;
                    imageRect.right = imageRect.left + width;
                } else {
                    imageRect.left += canvasCenter.x - faceCenter.x;
                    imageRect.right = imageRect.left + width;
                }
                if (imageRect.right < displayRect.right) {
                    imageRect.left = displayRect.right - imageRect.width();
                    imageRect.right = imageRect.left + width;
                }
                if (imageRect.left > displayRect.left) {
                    imageRect.left = displayRect.left;
                    imageRect.right = displayRect.left + width;
                }
            } else {
                Logger.e("MDPhotoEditHelper",
                        "We only add code to deal with FIT and FILL option. If there are new options, we need to add codes for them.");
            }
            // Only the position is written here; zoom was already updated in the face branch.
            meta.offsetX = imageRect.left;
            meta.offsetY = imageRect.top;
            return meta;
        }
        // With no face, a Fill image whose aspect is narrower than the canvas is centred
        // vertically. Only offsetY changes, and offsetX stays as meta had it.
        if (mode == FitMode.Fill && imageRect.width() / imageRect.height() < canvasRect.width() / canvasRect.height()) {
            float top = imageRect.top + (canvasCenter.y - imageCenter.y);
            imageRect.top = top;
            imageRect.bottom = top + height;
            meta.offsetY = top;
        }
        return meta;
    }


    /**
     * Expresses the current edits relative to loadMeta's meta: offsets as fractions of the base
     * crop size, zoom as a ratio. Example: offsetX 60, base 20 and crop width 400 give 0.1.
     * cropRect refers to the current meta's rect itself.
     */
    public final MDImageMeta computeRelativeMeta() {
        MDImageMeta result = new MDImageMeta();

        MDImageMeta newMeta = loadMeta();
        result.cropRect = this.imageMeta.cropRect;
        result.offsetX = (this.imageMeta.offsetX - newMeta.offsetX)/newMeta.cropRect.width();
        result.offsetY = (this.imageMeta.offsetY - newMeta.offsetY)/newMeta.cropRect.height();
        result.zoom = this.imageMeta.zoom/newMeta.zoom;
        result.rotate = this.imageMeta.rotate;
        result.flipped = this.imageMeta.flipped;
        result.flippedVertical = this.imageMeta.flippedVertical;
        result.filterEffect = this.imageMeta.filterEffect;
        result.frameWidth = this.imageMeta.frameWidth;
        return result;
    }

    /**
     * The pixels are left unchanged; a zero-saturation colour filter draws the drawable in gray.
     */
    public static BitmapDrawable grayBitmap(Resources res, BitmapDrawable image) {
        Bitmap src = image.getBitmap();
        Bitmap maskdst = Bitmap.createScaledBitmap(src, src.getWidth(), src.getHeight(), true);
        BitmapDrawable grayImage = new BitmapDrawable(res, maskdst);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        grayImage.setColorFilter(f);
        return grayImage;
    }

    /**
     * Unlike grayBitmap, this changes pixel data through toSephia.
     */
    public static BitmapDrawable sepiaBitmap(Resources res, BitmapDrawable bp){
        Bitmap sepiaBitmap = toSephia(bp);
        Bitmap maskdst = Bitmap.createScaledBitmap(sepiaBitmap, sepiaBitmap.getWidth(), sepiaBitmap.getHeight(), true);
        return new BitmapDrawable(res, maskdst);
    }


    /**
     * Clearing the colour filter draws the image in its own colours.
     */
    public static BitmapDrawable colorBitmap(Resources res, BitmapDrawable image) {
        Bitmap src = image.getBitmap();
        Bitmap maskdst = Bitmap.createScaledBitmap(src, src.getWidth(), src.getHeight(), true);
        BitmapDrawable colorImage = new BitmapDrawable(res, maskdst);
        colorImage.setColorFilter(null);
        return colorImage;
    }

    /**
     * Builds a new opaque ARGB_8888 bitmap pixel by pixel. It holds two int arrays of width*height
     * alongside both bitmaps, and source alpha is dropped because Color.rgb makes pixels fully
     * opaque.
     */
    public static Bitmap toSephia(BitmapDrawable drawable) {
        Bitmap bmpsrc = drawable.getBitmap();
        int width, height;
        height = bmpsrc.getHeight();
        width = bmpsrc.getWidth();

        Bitmap bmpSephia = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int len = width * height;
        int[] pixels = new int[len];
        int[] resultPixels = new int[len];
        bmpsrc.getPixels(pixels, 0, width, 0, 0, width, height);
        for(int i=0; i<len; i++){
            int red, green, blue;
            red = Color.red(pixels[i]);
            green = Color.green(pixels[i]);
            blue = Color.blue(pixels[i]);

            // With dep at 1 the blend with the original channel drops out, leaving only the
            // weighted sum.
            float dep = 1.0f;

            // Example: pure red (255,0,0) gives R = (int)74.2 = 74, G = (int)65.8 = 65 and B =
            // (int)51.3 = 51. The weights are non-negative, so only the upper clamp can apply.
            int sepiaRed = (int)((int)(0.291*red + 0.569*green + 0.140*blue)*dep + red*(1 - dep));
            int sepiaGreen = (int)((int)(0.258*red + 0.508*green + 0.124*blue)*dep + green*(1 - dep));
            int sepiaBlue = (int)((int)(0.201*red + 0.395*green + 0.097*blue)*dep + blue*(1 - dep));

            if(sepiaRed > 255) sepiaRed = 255;
            if(sepiaBlue > 255) sepiaBlue = 255;
            if(sepiaGreen > 255) sepiaGreen = 255;

            resultPixels[i] = Color.rgb(sepiaRed, sepiaGreen, sepiaBlue);
        }
        bmpSephia.setPixels(resultPixels, 0, width, 0, 0, width, height);
        // return the Sepia converted bitmap
        return bmpSephia;
    }

    /**
     * A null input gives a default ImageMeta. cropRect refers to the same RectF object, and size
     * is not carried over.
     */
    public static PhotoEditHelperBase.ImageMeta convertEditInfo(MDImageMeta mdMeta) {
        PhotoEditHelperBase.ImageMeta result = new PhotoEditHelperBase.ImageMeta();
        if (mdMeta == null) {
            return result;
        }
        result.cropRect = mdMeta.cropRect;
        result.offsetX = mdMeta.offsetX;
        result.offsetY = mdMeta.offsetY;
        result.zoom = mdMeta.zoom;
        result.rotate = mdMeta.rotate;
        result.flipped = mdMeta.flipped;
        result.flippedVertical = mdMeta.flippedVertical;
        result.frameWidth = mdMeta.frameWidth;
        result.filterEffect = mdMeta.filterEffect;

        return result;
    }

    /**
     * A null input gives a default MDImageMeta whose cropRect is null. cropRect refers to the same
     * RectF object as the input.
     */
    public static MDImageMeta convertEditInfo(PhotoEditHelperBase.ImageMeta imageMeta) {
        MDImageMeta result = new MDImageMeta();
        if (imageMeta == null) {
            return result;
        }
        result.cropRect = imageMeta.cropRect;
        result.offsetX = imageMeta.offsetX;
        result.offsetY = imageMeta.offsetY;
        result.zoom = imageMeta.zoom;
        result.rotate = imageMeta.rotate;
        result.flipped = imageMeta.flipped;
        result.flippedVertical = imageMeta.flippedVertical;
        result.frameWidth = imageMeta.frameWidth;
        result.filterEffect = imageMeta.filterEffect;

        return result;
    }
}
