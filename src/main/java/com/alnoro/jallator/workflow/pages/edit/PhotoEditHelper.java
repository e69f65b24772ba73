package com.alnoro.jallator.workflow.pages.edit;

import text.MessageBuilder;

import util.RectMath;

import account.RemoteConfig;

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

import app.analytics.tracking.SizeTypesHelper;
import app.editor.support.FloatPair;
import app.log.Logger;

import com.alnoro.jallator.Cart;
import com.zalrolix.fplib.mode.WDFace;

import java.util.List;

/**
 * Holds the view geometry, the image size and the current ImageMeta, and turns them into crop
 * rects, default placement and a drawing matrix. Most methods need viewSize, contentSize,
 * marginRect and imageSize set first.
 */
public class PhotoEditHelper {
    public enum FitMode {
        Fit, Fill
    }

    public enum Anchor {
        VTop, VCenter
    }

    public FloatPair viewSize;
    public FloatPair contentSize;
    public ImageSize imageSize;
    public ImageMeta imageMeta = new ImageMeta();
    public RectF marginRect;
    public float frameThickness;
    public PointF focusPoint = new PointF(-1f, -1f);
    public String sizeName;
    public WDFace selectedFace;
    public List<WDFace> faces;
    public boolean faceAdjusted = false;

    /**
     * True when width/height is within [0.9, 1.1]. For example, 1000x1100 gives 0.909 and is true,
     * while 1000x1200 gives 0.833 and is false. A zero height gives Infinity or NaN, so the result
     * is false.
     */
    public static boolean isAlmostSquareBitmap(float bitmapWidth, float bitmapHeight) {
        float ratio = bitmapWidth / bitmapHeight;
        float err = 0.1f; // allow 10% difference.
        return (ratio >= (1.0f - err) && ratio <= (1.0f + err));
    }

    /**
     * The float cast avoids integer division, which would turn 1000/1100 into 0.
     */
    public static boolean isAlmostSquareBitmap(int bitmapWidth, int bitmapHeight) {
        float ratio = ((float) bitmapWidth) / bitmapHeight;
        float err = 0.1f; // allow 10% difference.
        return (ratio >= (1.0f - err) && ratio <= (1.0f + err));
    }

    public static boolean isAlmostSquareBitmap(Bitmap b) {
        float ratio = ((float) b.getWidth()) / b.getHeight();
        float err = 0.1f; // allow 10% difference.
        return (ratio >= (1.0f - err) && ratio <= (1.0f + err));
    }

    /**
     * Same 10% squareness test, applied to a rect's width and height.
     */
    public static boolean isSelectSuqareSize(RectF rect) {
        float ratio = (rect.right - rect.left) / (rect.bottom - rect.top);
        float err = 0.1f; // allow 10% difference.
        return (ratio >= (1.0f - err) && ratio <= (1.0f + err));
    }

    public static boolean almostEqual(float a, float b) {
        // The tolerance is absolute. For angles in radians it is about 0.57 degrees.
        float err = 0.01f; // allow an absolute difference of 0.01.
        if (Math.abs(a - b) < err) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the angle into [0, 2π). Values within 0.01 of 2π snap to 0, so a full turn compares
     * equal to no rotation. For example, -π/2 becomes 3π/2 (about 4.712). A NaN input is returned
     * unchanged.
     */
    public static float normalizeAngle(float input) {
        float angle = input;
        while (angle < 0.0f) {
            angle += Math.PI * 2.0f;
        }

        while (angle > Math.PI * 2.0f) {
            angle -= Math.PI * 2.0f;
        }

        if (almostEqual(angle, (float) (Math.PI * 2.0f))) {
            angle = 0.0f;
        }

        return angle;
    }

    /**
     * Maps a size name to a value divided by 300. For example, "4x6" gives 90/300 = 0.3 and
     * "16x20" gives 320/300 ≈ 1.067. Unknown names fall back to 0.3, the same as "4x6". A null
     * name throws.
     */
    public static float getPhotoFrameThickness(String sizeName) {
        SizeTypesHelper.sharedController();
        float w = 120.0f;
        if (sizeName.equals("4x6")
                || sizeName.equals("5x5")
                || sizeName.equals("5x7")
                || sizeName.equals("6x8")) {
            w = 90.0f;
        } else if (sizeName.equals("8x10")
                || sizeName.equals("8x12")) {
            w = 120.0f;
        } else if (sizeName.equals("10x15")) {
            w = 200.0f;
        } else if (sizeName.equals("11x14")) {
            w = 220.0f;
        } else if (sizeName.equals("12x18")) {
            w = 240.0f;
        } else if (sizeName.equals("16x20")) {
            w = 320.0f;
        } else if (sizeName.equals("20x30")) {
            w = 400.0f;
        } else if (sizeName.equals("24x36")) {
            w = 480.0f;
        } else if (sizeName.equals("30x40")) {
            w = 600.0f;
        } else {
            w = 90.0f;
        }
        return w / 300.0f;
    }

    /**
     * Compute rect after scale to fit/fill inside a view rect.
     */
    public static RectF calcProperRect(RectF targetRect, RectF viewRect, FitMode mode, Anchor anchor) {
        // viewRect only supplies an aspect ratio. The result takes that ratio and is centred on
        // targetRect. Fit shrinks it to lie inside targetRect. Fill grows it through negative
        // insets so it covers targetRect. For example, a 400x200 target with a square view gives
        // 100,0,300,200 with Fit and 0,-100,400,300 with Fill.
        RectF rect = new RectF(targetRect);
        // Scale down to fit. If area is wider, then leave space left/right.
        // Otherwise, leave space on bottom/top to keep the content centered.
        float targetAspectRatio = targetRect.width() / targetRect.height();
        float viewAspectRatio = viewRect.width() / viewRect.height();

        switch (mode) {
            case Fit:
                if (targetAspectRatio > viewAspectRatio) {
                    rect.inset((targetRect.width() - targetRect.height() * viewAspectRatio) / 2, 0);
                } else {
                    rect.inset(0, (targetRect.height() - targetRect.width() / viewAspectRatio) / 2);
                }
                break;
            case Fill:
                if (targetAspectRatio < viewAspectRatio) {
                    rect.inset((targetRect.width() - targetRect.height() * viewAspectRatio) / 2, 0);
                } else {
                    rect.inset(0, (targetRect.height() - targetRect.width() / viewAspectRatio) / 2);
                }
                break;
            default:
                Logger.e("calcProperRect", "Invalid option");
        }

        // Translate the content rect if needed.
        switch (anchor) {
            case VCenter:
                break;
            case VTop:
                // Place it on top.
                float dy = targetRect.top - rect.top;
                rect.offset(0, dy);
                break;
            default:
                Logger.e("calcProperRect", "Invalid anchor");
        }
        return rect;
    }

    /**
     * Returns a new opaque ARGB_8888 bitmap. Color.rgb forces alpha to 255, so transparent pixels
     * become opaque. It needs two int arrays of width*height besides the new bitmap.
     */
    public static Bitmap toSephia(BitmapDrawable bmpDrawable) {
        // image size
        Bitmap bitmap = bmpDrawable.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Create new bitmap to hold result.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        int[] newPixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int pixel, index;
        int R, G, B;
        int newR, newG, newB;
        for (int i = 0; i < pixels.length; i++) {
            // get one pixel color
            index = i;
            pixel = pixels[index];
            R = Color.red(pixel);
            G = Color.green(pixel);
            B = Color.blue(pixel);
            // Sepia toning
            newR = (int) (0.291 * R + 0.569 * G + 0.14 * B);
            newG = (int) (0.258 * R + 0.508 * G + 0.124 * B);
            newB = (int) (0.201 * R + 0.395 * G + 0.097 * B);
            // check if it's values are greater than 255
            if (newR > 255)
                newR = 255;
            if (newG > 255)
                newG = 255;
            if (newB > 255)
                newB = 255;

            newPixels[index] = Color.rgb(newR, newG, newB);
        }

        newBmp.setPixels(newPixels, 0, width, 0, 0, width, height);
        return newBmp;
    }

    public static BitmapDrawable sepiaBitmap(Resources res, BitmapDrawable bmpDrawable) {
        Bitmap sepiaBitmap = toSephia(bmpDrawable);
        BitmapDrawable newBmpDrawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(sepiaBitmap,
                sepiaBitmap.getWidth(), sepiaBitmap.getHeight(), true));
        return newBmpDrawable;
    }

    /**
     * The pixels keep their colour. Saturation 0 is applied as a colour filter when the drawable
     * is drawn.
     */
    public static BitmapDrawable grayBitmap(Resources res, BitmapDrawable bmpDrawable) {
        Bitmap bitmap = bmpDrawable.getBitmap();
        BitmapDrawable newBmpDrawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap,
                bitmap.getWidth(), bitmap.getHeight(), true));

        ColorMatrix cma = new ColorMatrix();
        cma.setSaturation(0);
        ColorMatrixColorFilter grayScaleColor = new ColorMatrixColorFilter(cma);
        newBmpDrawable.setColorFilter(grayScaleColor);

        return newBmpDrawable;
    }

    public static BitmapDrawable colorBitmap(Resources res, BitmapDrawable bmpDrawable) {
        Bitmap bitmap = bmpDrawable.getBitmap();
        BitmapDrawable newBmpDrawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap,
                bitmap.getWidth(), bitmap.getHeight(), true));

        // Clearing the filter makes the drawable draw the bitmap's own colours.
        newBmpDrawable.setColorFilter(null);

        return newBmpDrawable;
    }

    /**
     * Compute a new image meta by putting image inside crop rect using given fit/fill mode. and offset to top or
     * center. It also take care about border of frame.
     */
    public ImageMeta createDefaultMeta() {
        RectF cropRect = getCropRect();
        // Fit image into crop rect, scale the image
        RectF imageRect = new RectF(0, 0, imageSize.width, imageSize.height);
        ImageMeta meta = new ImageMeta();

        FitMode fit = getFitMode();
        Anchor anchor = Anchor.VTop;
        // A square photo in a portrait crop is centred vertically. Every other case is pinned to
        // the top.
        if (isSelectSuqareSize(imageRect) && cropRect.width() < cropRect.height()) {
            anchor = Anchor.VCenter;
        }

        imageRect = calcProperRect(cropRect, imageRect, fit, anchor);
        // Setup meta according to new rect.
        meta.cropRect = imageRect;
        meta.offsetX = imageRect.left;
        meta.offsetY = imageRect.top;
        meta.zoom = imageRect.width() / imageSize.width;
        meta.rotation = 0.0f;
        meta.flipped = false;
        meta.filterEffect = 0;
        meta.frameWidth = 0.0f;

        return meta;
    }

    public FitMode getFitMode() {
        FitMode fit = FitMode.Fill;

        RectF cropRect = getCropRect();


        // Only reached after getCropRect, which reads imageSize only when a frame is present.
        if (imageSize == null) {
            return FitMode.Fit;
        }

        // An almost-square photo is fit into a non-square crop area unless filling is forced.
        if (!isAlmostSquareBitmap(imageSize.width, imageSize.height)
                || Cart.getInstance().forceFpPhotoFill
                || isSelectSuqareSize(cropRect)) {
            fit = FitMode.Fill;
        } else {
            fit = FitMode.Fit;
        }

        return fit;
    }

    /**
     * Compute the scaled size for a content rect to fit/fill view rect.
     */
    public float getFitScale(RectF contentRect, RectF viewRect) {
        float ra = contentRect.width() / contentRect.height();
        float rb = viewRect.width() / viewRect.height();

        // Use that ratio to get final size.
        float maxLen;
        if (ra > rb) {
            maxLen = viewRect.height() / contentRect.height();
        } else {
            maxLen = viewRect.width() / contentRect.width();
        }
        return maxLen;
    }

    /**
     * Get the content size including a frame. This is the actual displayed size.
     */
    public final RectF getFrameRect() {
        // Subtracts the margins on all four sides from the view.
        RectF viewRect = new RectF(marginRect.left, marginRect.top, viewSize.x - marginRect.right,
                viewSize.y - marginRect.bottom);
        return viewRect;
    }

    /**
     * Get the crop rect, which excludes the frame area.
     */
    public final RectF getCropRect() {

        // Photo size, the entire frame rectangle, which includes empty area on
        // sides.
        RectF viewRect = getFrameRect();

        // Content, the bitmap size.
        RectF contentRect = new RectF(0f, 0f, contentSize.x, contentSize.y);

        RectF cropRect = calcProperRect(viewRect, contentRect, FitMode.Fit, Anchor.VCenter);

        // If a photo has frame area, then the above crop rect represents the
        // entire frame size. We have to create a new crop rect for the content.
        if (imageMeta.hasFrame()) {
            // photoMax holds the shorter content side and photoMin the longer.
            float photoMax = Math.min(contentSize.x, contentSize.y);
            float photoMin = Math.max(contentSize.x, contentSize.y);
            float maxSize = Math.max(cropRect.width(), cropRect.height());
            // This writes the frameThickness field, so every call with a frame updates it. The
            // frame width is converted to view units by the ratio of the crop's longer side to the
            // content's longer side. For example, content 4x6, crop 400x600 and frameWidth 0.3
            // give 600*0.3/6 = 30.
            frameThickness = maxSize * imageMeta.frameWidth / photoMin;
            RectF croppedFrame;
            if (imageSize.width > imageSize.height || isAlmostSquareBitmap(imageSize.width, imageSize.height)) {
                // With the numbers above, frameX2 = 4*30/6 = 20. The bottom inset is then 2*20-30
                // = 10, while the other sides are inset by 30.
                float frameX2 = photoMax * frameThickness / photoMin;
                croppedFrame = new RectF(viewRect.left + frameThickness, viewRect.top + frameThickness, viewRect.right
                        - frameThickness, (float) (viewRect.bottom - (frameX2 * 2.0 - frameThickness)));
            } else {
                // For portrait images, left and right are inset by frameY2 and top and bottom by
                // frameThickness.
                float frameY2 = photoMax * frameThickness / photoMin;
                croppedFrame = new RectF(viewRect.left + frameY2, viewRect.top + frameThickness, viewRect.right
                        - frameY2, viewRect.bottom - frameThickness);
            }
            cropRect = calcProperRect(croppedFrame, contentRect, FitMode.Fit, Anchor.VCenter);
        }
        return cropRect;
    }

    /**
     * The order matters. The flip happens first and is shifted back by the unscaled image width.
     * Then come zoom, a rotation about the origin, and the offset. So offsetX/offsetY is where the
     * image's origin corner lands on screen.
     */
    public final Matrix buildMatrix(ImageMeta m) {
        Matrix imageMatrix = new Matrix();
        if (m.flipped) {
            imageMatrix.postScale(-1, 1);
            imageMatrix.postTranslate(imageSize.width, 0);
        }

        // Zoom
        imageMatrix.postScale(m.zoom, m.zoom);

        // Rotation
        imageMatrix.postRotate((float) Math.toDegrees(m.rotation), 0.0f, 0.0f);

        // Offset
        imageMatrix.postTranslate(m.offsetX, m.offsetY);

        return imageMatrix;
    }

    /**
     * Given a global matrix, compute relative meta for a content rect. That rect corresponds to the cropRect.
     * <p>
     * Any position that adjusts rotation/zoom needs to update cropRect to a size that is large enough for those
     * transformation. Then apply a offset on top of that crop rect.
     */
    public final ImageMeta getRelativeMeta() {
        // Get meta from matrix.
        ImageMeta relativeMeta = new ImageMeta();

        // Converts absolute values into values relative to the default placement. Offsets become
        // fractions of the default crop size and zoom becomes a ratio. For example, zoom 0.45 over
        // a default of 0.3 gives 1.5.
        ImageMeta newDefaultMeta = createDefaultMeta();
        relativeMeta.cropRect = imageMeta.cropRect;
        relativeMeta.offsetX = (imageMeta.offsetX - newDefaultMeta.offsetX) / newDefaultMeta.cropRect.width();
        relativeMeta.offsetY = (imageMeta.offsetY - newDefaultMeta.offsetY) / newDefaultMeta.cropRect.height();
        relativeMeta.zoom = imageMeta.zoom / newDefaultMeta.zoom;
        relativeMeta.rotation = imageMeta.rotation;

        relativeMeta.flipped = imageMeta.flipped;
        relativeMeta.filterEffect = imageMeta.filterEffect;
        relativeMeta.frameWidth = imageMeta.frameWidth;

        return relativeMeta;
    }

    /**
     * Rotates the offset point by -90° about the crop centre. In Android's y-down screen space
     * that is counter-clockwise. Zoom is left unchanged. A rotation of 0 becomes 3π/2.
     */
    public final void rotateCounterClockwise() {
        RectF content = getCropRect();
        // Compute a relative matrix.
        PointF center = new PointF(content.centerX(), content.centerY());
        Matrix m = new Matrix();
        m.postTranslate(-center.x, -center.y);
        m.postRotate(-90.0f);
        m.postTranslate(center.x, center.y);

        // Apply on top of current rotation.
        float[] pts = new float[]{imageMeta.offsetX, imageMeta.offsetY};
        m.mapPoints(pts);
        imageMeta.offsetX = pts[0];
        imageMeta.offsetY = pts[1];
        float r = imageMeta.rotation;
        r = (float) (r - Math.PI / 2);
        r = normalizeAngle(r);
        imageMeta.rotation = r;

    }

    public final void applyMeta(ImageMeta meta) {
        // This must come first, because createDefaultMeta reads imageMeta.hasFrame through
        // getCropRect.
        imageMeta.frameWidth = meta.frameWidth;
        // If edit the meta directly, we should respect the default meta.
        ImageMeta newDefaultMeta = createDefaultMeta();
        // Otherwise, we should just apply meta change.
        // These meta values can be in the range of -1:1.
        ImageMeta m = new ImageMeta();
        m.cropRect = newDefaultMeta.cropRect;
        m.offsetX = RectMath.scaledWidth(newDefaultMeta.cropRect, meta.offsetX, newDefaultMeta.offsetX);
        m.offsetY = newDefaultMeta.offsetY + meta.offsetY * newDefaultMeta.cropRect.height();
        m.zoom = meta.zoom * newDefaultMeta.zoom;
        m.rotation = normalizeAngle(meta.rotation);
        m.flipped = meta.flipped;
        m.filterEffect = meta.filterEffect;
        m.frameWidth = meta.frameWidth;
        // Replaces the object instead of editing it, so references to the old imageMeta keep the
        // old values.
        imageMeta = m;
    }

    /**
     * Because the offset is the image origin on screen, scaling it about center keeps the image
     * point under center fixed. For example, center (100,100), offset (0,0) and factor 2 give
     * offset (-100,-100) with zoom doubled.
     */
    public final void zoomAround(PointF center, float factor) {
        Matrix m = new Matrix();
        m.postTranslate(-center.x, -center.y);
        m.postScale(factor, factor);
        m.postTranslate(center.x, center.y);

        // Apply on top of current zoom.
        float[] pts = new float[]{imageMeta.offsetX, imageMeta.offsetY};
        m.mapPoints(pts);
        imageMeta.offsetX = pts[0];
        imageMeta.offsetY = pts[1];

        imageMeta.zoom = factor * imageMeta.zoom;
    }

    public final void applyFaceDetection() {
        // Start from the default meta.
        imageMeta = createDefaultMeta();
        if (!RemoteConfig.isFaceDetectionEnabled()) {
            return;
        }

        FitMode defaultFitMode = FitMode.Fill;

        ImageMeta m = getMetaWithFaceDetection(defaultFitMode);

        imageMeta = m;
    }

    private ImageMeta getMetaWithFaceDetection(FitMode defaultFitMode) {
        // Adjust the default meta that has just been created.
        ImageMeta m = imageMeta;
        /**
         * 1. Compute minimal fit scale for the crop rect. 2. Compute minimal fill scale for the focus region.(optional)
         * 3. Keep the fit scale and translate crop rect to center the focus rect.
         */
        Logger.d("face_detect", "getMetaWithFaceDetection");

        FitMode mode = getFitMode();
        if (mode != FitMode.Fit) {

            // Compute minimal fill scale for the default crop rect.
            // This is the rectangle of the image inside frame.
            // This is what we want to show to user when he zooms to 100%.
            Anchor anchor = Anchor.VTop;

            // rect right around the photo frame.
            RectF frameRect = getFrameRect();

            // rect with all edges touching frame rect, but keeps image's aspect ratio.
            RectF imageRect = new RectF(0, 0, imageSize.width, imageSize.height);
            imageRect = calcProperRect(frameRect, imageRect, mode, anchor);
            WDFace croppedFace = selectedFace;
            faceAdjusted = false;

            float imageW = imageRect.width();
            float imageH = imageRect.height();

            PointF imageCenter = new PointF(0, 0);
            imageCenter.x = imageRect.width() / 2;
            imageCenter.y = imageRect.height() / 2;

            // Get the view rect.
            RectF viewRect = new RectF(0, 0, viewSize.x, viewSize.y);
            PointF viewCenter = new PointF(0, 0);
            viewCenter.x = viewRect.width() / 2;
            viewCenter.y = viewRect.height() / 2;

            boolean hasFace = selectedFace != null;

            if (hasFace && croppedFace != null) {
                // Face coordinates are scaled by the image rect, so they are treated as fractions
                // of the image.
                RectF focusRect = new RectF(
                        (float) (croppedFace.x * imageRect.width() + imageRect.left),
                        (float) (croppedFace.y * imageRect.height() + imageRect.top),
                        (float) (croppedFace.x * imageRect.width() + imageRect.left + croppedFace.width
                                * imageRect.width()),
                        (float) (croppedFace.y * imageRect.height() + imageRect.top + croppedFace.height
                                * imageRect.height()));
                Logger.d("face_detect", focusRect.toString());

                PointF focal = new PointF(0, 0);
                focal.x = (float) (croppedFace.x * imageRect.width() + imageRect.left + croppedFace.width * imageRect
                        .width() / 2);
                focal.y = (float) (croppedFace.y * imageRect.height() + imageRect.top + croppedFace.height
                        * imageRect.height() / 2);

                if (mode == FitMode.Fit) {

                } else if (mode == defaultFitMode) {
                    // If face is long. Then place it near middle, then place top part at top.
                    // If face is wide. Then place it at its center.
                    if (focusRect.height() > viewRect.height()) {
                        imageRect.top += viewCenter.y - focal.y;
                        imageRect.bottom = imageRect.top + imageH;
                    } else if (focusRect.top < viewRect.top) {
                        // viewRect.top is 0 here, so this moves the image down by the distance the
                        // face sits above the view.
                        imageRect.top += Math.abs(focusRect.top);
                        imageRect.bottom = imageRect.top + imageH;
                    } else {
                        imageRect.top += viewCenter.y - focal.y;
                        imageRect.bottom = imageRect.top + imageH;
                    }

                    // If it touches the bottom edge, reset to that edge.
                    if (imageRect.bottom < frameRect.bottom) {
                        imageRect.top = frameRect.bottom - imageRect.height();
                        imageRect.bottom = imageRect.top + imageH;
                    }
                    // If it touches the top edge, reset to that edge.
                    if (imageRect.top > frameRect.top) {
                        imageRect.top = frameRect.top;
                        imageRect.bottom = imageRect.top + imageH;
                    }

                    // if image is wide
                    if (focusRect.width() > viewRect.width()) {
                        imageRect.left += viewCenter.x - focal.x;
                        imageRect.right = imageRect.left + imageW;
                    } else {
                        imageRect.left += viewCenter.x - focal.x;
                        imageRect.right = imageRect.left + imageW;
                    }
                    // If it touches the right edge, reset to that edge.
                    if (imageRect.right < frameRect.right) {
                        imageRect.left = frameRect.right - imageRect.width();
                        imageRect.right = imageRect.left + imageW;
                    }
                    // If it touches the left edge, reset to that edge.
                    if (imageRect.left > frameRect.left) {
                        imageRect.left = frameRect.left;
                        imageRect.right = imageRect.left + imageW;
                    }
                } else {
                    Logger.e("PhotoEditHelper", "We only add code to deal with FIT and FILL option. "
                            + "If there are new options, we need to add codes for them.");
                }

                // Set meta for default position.
                m.offsetX = imageRect.left;
                m.offsetY = imageRect.top;
            } else {
                if (mode == defaultFitMode) {
                    // Center the photo vertically if it is narrower than the view.
                    float ra = imageRect.width() / imageRect.height();
                    float rb = viewRect.width() / viewRect.height();

                    if (ra < rb) {
                        // VCenter
                        float dy = viewCenter.y - imageCenter.y;
                        imageRect.top = imageRect.top + dy;
                        imageRect.bottom = imageRect.top + imageH;
                        // Set meta for default position.
                        m.offsetY = imageRect.top;
                    }
                }
            }
        }
        return m;
    }

    public void adjustImagePosition() {
        boolean squareBitmap = isAlmostSquareBitmap(imageSize.width, imageSize.height);
        RectF cropRect = getCropRect();
        RectF imageRect = new RectF(0, 0, imageSize.width, imageSize.height);
        // Gets the screen bounding box of the whole image under the current meta.
        Matrix m = buildMatrix(imageMeta);
        m.mapRect(imageRect);
        float offsetX = 0;
        float offsetY = 0;
        float rx = 1.0f;
        if (squareBitmap) {
            ImageMeta defaultMeta = createDefaultMeta();
            // For square images, a zoom below the default is raised back to it. A zoom more than
            // 0.01 above the default is kept.
            float ratio = defaultMeta.zoom / imageMeta.zoom;
            if (imageMeta.zoom - defaultMeta.zoom > 0.01f) {
                ratio = 1.0f;
            }
            rx = ratio;
        } else {
            // We start with a fitScale, and adjust its zoom scale with rx.
            float fitScale = getFitScale(imageRect, cropRect);
            // For other images the zoom is only ever raised, never lowered, so that the image
            // covers the crop.
            if (fitScale > 1.0f) {
                rx = fitScale;
            }
        }

        Matrix matrix = new Matrix();
        // This scales about the rect's centre. The edge clamps below then keep the crop covered.
        matrix.postTranslate(-imageRect.centerX(), -imageRect.centerY());
        matrix.postScale(rx, rx);
        matrix.postTranslate(imageRect.centerX(), imageRect.centerY());
        matrix.mapRect(imageRect);
        // Fit X. Crop range between left/right edge.
        {
            // An image narrower than the crop is pushed inside it. A wider one is moved so it
            // leaves no gap at either edge.
            if (imageRect.width() < cropRect.width()) {
                if (imageRect.right > cropRect.right) {
                    offsetX = cropRect.right - imageRect.right;
                } else if (imageRect.left < cropRect.left) {
                    offsetX = cropRect.left - imageRect.left;
                }
            } else {
                if (imageRect.right < cropRect.right) {
                    offsetX = cropRect.right - imageRect.right;
                } else if (imageRect.left > cropRect.left) {
                    offsetX = cropRect.left - imageRect.left;
                }
            }
            imageRect.offset(offsetX, 0);
        }
        // Fit Y
        {
            // e.g. [-top, bottom] is allowed initially.
            if (imageRect.height() < cropRect.height()) {
                if (imageRect.bottom > cropRect.bottom) {
                    offsetY = cropRect.bottom - imageRect.bottom;
                } else if (imageRect.top < cropRect.top) {
                    offsetY = cropRect.top - imageRect.top;
                }
            } else {
                if (imageRect.bottom < cropRect.bottom) {
                    offsetY = cropRect.bottom - imageRect.bottom;
                } else if (imageRect.top > cropRect.top) {
                    offsetY = cropRect.top - imageRect.top;
                }
            }
            imageRect.offset(0, offsetY);
        }

        // The offset must be the corner where the image origin lands after rotation: top-left at
        // 0, top-right at π/2, bottom-right at π, bottom-left at 3π/2. Any other angle leaves the
        // offset and zoom untouched.
        if (almostEqual(imageMeta.rotation, 0.0f)) {
            imageMeta.offsetX = imageRect.left;
            imageMeta.offsetY = imageRect.top;
            imageMeta.zoom *= rx;
        } else if (almostEqual(imageMeta.rotation, (float) (Math.PI / 2))) {
            imageMeta.offsetX = imageRect.left + imageRect.width();
            imageMeta.offsetY = imageRect.top;
            imageMeta.zoom *= rx;
        } else if (almostEqual(imageMeta.rotation, (float) (Math.PI))) {
            imageMeta.offsetX = imageRect.left + imageRect.width();
            imageMeta.offsetY = imageRect.top + imageRect.height();
            imageMeta.zoom *= rx;
        } else if (almostEqual(imageMeta.rotation, (float) (3 * Math.PI / 2))) {
            imageMeta.offsetX = imageRect.left;
            imageMeta.offsetY = imageRect.top + imageRect.height();
            imageMeta.zoom *= rx;
        }
    }

    public final void loadFromCartItem(Cart.CartItem cartItem) {
        // A null item leaves the focus point and faces unchanged. The focus point defaults to
        // (-1,-1).
        if (cartItem != null) {
            focusPoint = new PointF((float) cartItem.faceX, (float) cartItem.faceY);
            selectedFace = cartItem.face;
            faces = (List<WDFace>) cartItem.faces;
        }
    }

    public static final class ImageSize {
        public float width;
        public float height;

        public ImageSize(int w, int h) {
            width = w;
            height = h;
        }
    }

    public static class ImageMeta implements Parcelable {
        public RectF cropRect;
        public float offsetX = 0.0f;
        public float offsetY = 0.0f;
        public float zoom = 1.0f;
        public float rotation = 0.0f;
        public boolean flipped = false;
        public float frameWidth = 0.0f;
        public int filterEffect = 0;

        public ImageMeta() {
        }

        /**
         * Frame widths up to 0.01 count as no frame.
         */
        public final boolean hasFrame() {
            return frameWidth > 0.01f;
        }

        @Override
        public final String toString() {
            StringBuilder builder = MessageBuilder.newBuilder("offsetX:");
            builder.append(offsetX);
            builder.append(" offsetY:");
            builder.append(offsetY);
            builder.append(" zoom:");
            builder.append(zoom);
            builder.append(" rotate:");
            builder.append(rotation);
            builder.append(" flipped:");
            builder.append(flipped);
            builder.append(" filterEffect:");
            builder.append(filterEffect);
            builder.append("frameW:");
            builder.append(frameWidth);
            return builder.toString();
        }

        public static final Creator<ImageMeta> CREATOR = new Creator() {
            @Override
            public final ImageMeta createFromParcel(Parcel parcel) {
                return new ImageMeta(parcel);
            }

            @Override
            public final ImageMeta[] newArray(int size) {
                return new ImageMeta[size];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            // Fields must be read back in exactly this order. flipped is stored as one byte.
            parcel.writeParcelable(this.cropRect, 0);
            parcel.writeFloat(this.offsetX);
            parcel.writeFloat(this.offsetY);
            parcel.writeFloat(this.zoom);
            parcel.writeFloat(this.rotation);
            parcel.writeByte((byte)(this.flipped ?  1 : 0));
            parcel.writeFloat(this.frameWidth);
            parcel.writeInt(this.filterEffect);
        }

        public ImageMeta(Parcel in) {
            this.cropRect = in.readParcelable(RectF.class.getClassLoader());
            this.offsetX = in.readFloat();
            this.offsetY = in.readFloat();
            this.zoom = in.readFloat();
            this.rotation = in.readFloat();
            this.flipped = in.readByte() != 0;
            this.frameWidth = in.readFloat();
            this.filterEffect = in.readInt();
        }
    }
}
