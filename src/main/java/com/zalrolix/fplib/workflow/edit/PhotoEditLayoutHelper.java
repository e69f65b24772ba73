/*
 * Places a bitmap inside the editing canvas and converts its placement between absolute and
 * relative form. The create…Meta methods build a starting ImageMeta from calcProperRect,
 * buildMatrix turns an ImageMeta into a drawing matrix, and layoutImage maps the bitmap through
 * that matrix, rescales and clamps it against the padded rect and writes new offsets and zoom into
 * currentMeta. toRelativeMeta and setImageMeta convert currentMeta to and from a form measured
 * against the default placement, so an edit can be reapplied after canvas, frame or padding
 * change. The layout and meta methods read the shared bitmapSize, canvasSize, frameSize, padding
 * and forceFit fields, which must be set before these methods run.
 */
package com.zalrolix.fplib.workflow.edit;

import app.ui.SpecialEffectsUtils;

import util.RectMath;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.context.AppController;

public class PhotoEditLayoutHelper extends PhotoEditHelperBase {

    /**
     * Centred alignment once AppController reports ready, top alignment before that;
     * createDefaultMeta takes this choice unless its square rule applies.
     */
    public VerticalAlign getVerticalAlignment() {
        return AppController.getInstance().isReady() ? VerticalAlign.VCenter : VerticalAlign.VTop;
    }

    /**
     * Returns Fill only when bitmapSize is set and forceFit is off; with no bitmap size yet, or
     * with forceFit on, it returns Fit.
     */
    public LayoutMode getFitMode() {
        LayoutMode fillMode = LayoutMode.Fill;
        getPaddedRect();
        LayoutMode fitMode = LayoutMode.Fit;
        if (bitmapSize != null && !forceFit) {
            isAlmostSquareBitmap(bitmapSize.width, bitmapSize.height);
            return fillMode;
        }
        return fitMode;
    }

    /**
     * Flips are applied first, each followed by a shift of one bitmap size so the mirrored pixels
     * stay within 0..size. Zoom, rotation about the origin and the final translation follow, so
     * offsetX and offsetY are where the bitmap's origin lands after rotation. Reordering these
     * steps changes what the stored offsets and zoom mean.
     */
    public final Matrix buildMatrix(ImageMeta imageMeta) {
        Matrix matrix = new Matrix();
        if (imageMeta.flipped) {
            matrix.postScale(-1, 1);
            matrix.postTranslate(bitmapSize.width, 0);
        }
        if (imageMeta.flippedVertical) {
            matrix.postScale(1, -1);
            matrix.postTranslate(0, bitmapSize.height);
        }
        matrix.postScale(imageMeta.zoom, imageMeta.zoom);
        // The stored rotate is in radians, and rotating about 0,0 rather than the image centre is
        // why layoutImage must pick a different bounding-box corner for each quarter turn.
        matrix.postRotate((float) Math.toDegrees(imageMeta.rotate), 0, 0);
        matrix.postTranslate(imageMeta.offsetX, imageMeta.offsetY);
        return matrix;
    }

    public final void layoutImage() {
        LayoutMode fillMode = LayoutMode.Fill;
        boolean isSquare = isAlmostSquareBitmap(bitmapSize.width, bitmapSize.height);
        RectF paddedRect = getPaddedRect();
        RectF imageRect = new RectF(0, 0, bitmapSize.width, bitmapSize.height);
        // imageRect becomes the canvas-space bounds of the bitmap under the current meta,
        // including rotation, so every later comparison with the padded rect is in the same
        // coordinates.
        buildMatrix(currentMeta).mapRect(imageRect);
        float scale = 1.0f;
        if (isSquare) {
            ImageMeta m = createDefaultMeta();
            // For near-square bitmaps the default zoom acts as a floor: a zoom more than 0.01
            // above it is kept, anything else is scaled to exactly the default, e.g. default 0.5
            // and current 0.4 give scale 1.25.
            if (currentMeta.zoom - m.zoom > 0.01f) {
                scale = 1.0f;
            } else {
                scale = m.zoom / currentMeta.zoom;
            }
        } else {
            float scaleFactor = 1.0f;
            float imgRatio = imageRect.width() / imageRect.height();
            float paddedRatio = paddedRect.width() / paddedRect.height();
            float paddedFactor, imgFactor;
            // Fill matches the side that makes the image cover the padded rect, fit the side that
            // makes it fit inside; e.g. padded 400x300 and image 200x100 give 300/100 = 3 in fill
            // and 400/200 = 2 in fit.
            if (getFitMode() == fillMode) {
                if (imgRatio > paddedRatio) {
                    paddedFactor = paddedRect.height();
                    imgFactor = imageRect.height();
                } else {
                    paddedFactor = paddedRect.width();
                    imgFactor = imageRect.width();
                }
            } else {
                if (imgRatio > paddedRatio) {
                    paddedFactor = paddedRect.width();
                    imgFactor = imageRect.width();
                } else {
                    paddedFactor = paddedRect.height();
                    imgFactor = imageRect.height();
                }
            }
            scaleFactor = paddedFactor / imgFactor;
            // Only enlargement is applied; a factor at or below 1 leaves the image at its current
            // size.
            if (scaleFactor > 1) {
                scale = scaleFactor;
            }
        }

        // scale
        Matrix matrix = new Matrix();
        // Scaling about the rect centre keeps the image's visual centre fixed before the clamping
        // below.
        matrix.postTranslate(-imageRect.centerX(), -imageRect.centerY());
        matrix.postScale(scale, scale);
        matrix.postTranslate(imageRect.centerX(), imageRect.centerY());
        matrix.mapRect(imageRect);
        // clamp horizontally against the padded rect
        if (imageRect.width() < paddedRect.width()) {
            if (imageRect.right > paddedRect.right) {
                imageRect.offset(paddedRect.right - imageRect.right, 0);
            } else if (imageRect.left < paddedRect.left) {
                imageRect.offset(paddedRect.left - imageRect.left, 0);
            }
        } else {
            if (imageRect.right < paddedRect.right) {
                imageRect.offset(paddedRect.right - imageRect.right, 0);
            } else if (imageRect.left > paddedRect.left) {
                imageRect.offset(paddedRect.left - imageRect.left, 0);
            }
        }
        // clamp vertically against the padded rect
        if (imageRect.height() < paddedRect.height()) {
            if (imageRect.bottom > paddedRect.bottom) {
                imageRect.offset(0, paddedRect.bottom - imageRect.bottom);
            } else if (imageRect.top < paddedRect.top) {
                imageRect.offset(0, paddedRect.top - imageRect.top);
            }
        } else {
            if (imageRect.bottom < paddedRect.bottom) {
                imageRect.offset(0, paddedRect.bottom - imageRect.bottom);
            } else if (imageRect.top > paddedRect.top) {
                imageRect.offset(0, paddedRect.top - imageRect.top);
            }
        }

        // center the frame inside the canvas when it is smaller
        if (getFitMode() != fillMode) {
            RectF frameRect = new RectF(0, 0, frameSize.width, frameSize.height);
            RectF scaledRect = new RectF(0, 0, canvasSize.width, canvasSize.height);
            if (frameSize.width < canvasSize.width && frameSize.height < canvasSize.height) {
                frameRect =
                        new RectF((scaledRect.width() - frameRect.width()) / 2, (scaledRect.height() - frameRect.height()) / 2,
                                (scaledRect.width() - frameRect.width()) / 2 + frameRect.width(),
                                (scaledRect.height() - frameRect.height()) / 2 + frameRect.height());
            }

            // fit mode, prevent blank space
            if (forceFit && (imageRect.width() < frameRect.width() || imageRect.height() < frameRect.height())) {
                if (imageRect.width() / imageRect.height() < frameRect.width() / frameRect.height()) {
                    imageRect.offsetTo(frameRect.left + (frameRect.width() - imageRect.width()) / 2, imageRect.top);
                } else {
                    imageRect.offsetTo(imageRect.left, frameRect.top + (frameRect.height() - imageRect.height()) / 2);
                }
            }
        }

        // store the origin of the rotated image
        if (nearlyEqual(currentMeta.rotate, 0)) {
            currentMeta.offsetX = imageRect.left;
            currentMeta.offsetY = imageRect.top;
            currentMeta.zoom *= scale;
        } else if (nearlyEqual(currentMeta.rotate, 1.5707964F)) {
            currentMeta.offsetX = imageRect.left + imageRect.width();
            currentMeta.offsetY = imageRect.top;
            currentMeta.zoom *= scale;
        } else if (nearlyEqual(currentMeta.rotate, 3.1415927F)) {
            currentMeta.offsetX = imageRect.left + imageRect.width();
            currentMeta.offsetY = imageRect.top + imageRect.height();
            currentMeta.zoom *= scale;
        } else if (nearlyEqual(currentMeta.rotate, 4.712389F)) {
            currentMeta.offsetX = imageRect.left;
            currentMeta.offsetY = imageRect.top + imageRect.height();
            currentMeta.zoom *= scale;
        }
    }

    /**
     * Offsets are the corner of the rect from calcProperRect inside the padded rect and zoom maps
     * bitmap width to its width, e.g. a 1000-wide bitmap in a 500-wide crop rect gives zoom 0.5.
     */
    public final ImageMeta createDefaultMeta() {
        RectF paddedRect = getPaddedRect();
        RectF bmpRect = new RectF(0, 0, bitmapSize.width, bitmapSize.height);

        PhotoEditHelperBase.ImageMeta m = new PhotoEditHelperBase.ImageMeta();
        LayoutMode mCurrentLayout = getFitMode();
        VerticalAlign alignment = getVerticalAlignment();
        // A square selection in a padded rect taller than wide is centred vertically, whatever
        // getVerticalAlignment returns.
        RectF r = PhotoEditHelperBase.calcProperRect(paddedRect, bmpRect, mCurrentLayout, isSelectSuqareSize(bmpRect) && paddedRect.width() < paddedRect.height() ? PhotoEditHelperBase.VerticalAlign.VCenter : alignment);
        m.cropRect = r;
        m.offsetX = m.cropRect.left;
        m.offsetY = m.cropRect.top;
        m.zoom = m.cropRect.width() / bitmapSize.width;
        m.rotate = 0;
        m.flipped = false;
        m.flippedVertical = false;
        m.backgroundColor = 0;
        m.filterEffect = 0;

        return m;
    }

    /**
     * Same as createDefaultMeta except that vertical centring is always used.
     */
    public final ImageMeta createCenteredMeta() {
        RectF paddedRect = getPaddedRect();
        RectF bmpRect = new RectF(0, 0, bitmapSize.width, bitmapSize.height);

        PhotoEditHelperBase.ImageMeta m = new PhotoEditHelperBase.ImageMeta();
        RectF r = PhotoEditHelperBase.calcProperRect(paddedRect, bmpRect, getFitMode(), PhotoEditHelperBase.VerticalAlign.VCenter);
        m.cropRect = r;
        m.offsetX = m.cropRect.left;
        m.offsetY = m.cropRect.top;
        m.zoom = m.cropRect.width() / bitmapSize.width;
        m.rotate = 0;
        m.flipped = false;
        m.flippedVertical = false;
        m.backgroundColor = 0;
        m.filterEffect = 0;

        return m;
    }

    /**
     * Targets the frame centred in the canvas, without padding; e.g. a canvas 1080 wide and a
     * frame 1000 wide put the left edge at 40.
     */
    public final ImageMeta createInsetMeta() {
        RectF rect;
        float wIn = canvasSize.width - frameSize.width;
        float hIn = canvasSize.height - frameSize.height;
        rect = new RectF(wIn / 2, hIn / 2, wIn / 2 + frameSize.width, hIn / 2 + frameSize.height);

        RectF bmpRect = new RectF(0, 0, bitmapSize.width, bitmapSize.height);

        PhotoEditHelperBase.ImageMeta m = new PhotoEditHelperBase.ImageMeta();
        RectF r = PhotoEditHelperBase.calcProperRect(rect, bmpRect, getFitMode(), PhotoEditHelperBase.VerticalAlign.VCenter);
        m.cropRect = r;
        m.offsetX = m.cropRect.left;
        m.offsetY = m.cropRect.top;
        m.zoom = m.cropRect.width() / bitmapSize.width;
        m.rotate = 0;
        m.flipped = false;
        m.flippedVertical = false;
        m.backgroundColor = 0;
        m.filterEffect = 0;

        return m;
    }

    /**
     * Offsets become fractions of the default crop rect and zoom a ratio to the default zoom, e.g.
     * offsetX 50 against a default of 20 with crop width 300 gives 0.1. setImageMeta reverses
     * this.
     */
    public final ImageMeta toRelativeMeta() {
        PhotoEditHelperBase.ImageMeta relM = new PhotoEditHelperBase.ImageMeta();
        PhotoEditHelperBase.ImageMeta m = createDefaultMeta();

        // The crop rect is shared by reference with currentMeta rather than copied.
        relM.cropRect = currentMeta.cropRect;
        relM.offsetX = (currentMeta.offsetX - m.offsetX) / m.cropRect.width();
        relM.offsetY = (currentMeta.offsetY - m.offsetY) / m.cropRect.height();
        relM.zoom = currentMeta.zoom / m.zoom;
        relM.rotate = currentMeta.rotate;
        relM.flipped = currentMeta.flipped;
        relM.flippedVertical = currentMeta.flippedVertical;
        relM.backgroundColor = currentMeta.backgroundColor;
        relM.filterEffect = currentMeta.filterEffect;
        relM.extra = currentMeta.extra;
        return relM;
    }

    /**
     * Left and top centre the frame in the canvas and then add the padding; right and bottom come
     * from SpecialEffectsUtils.mapRange less the padding.
     */
    public final RectF getPaddedRect() {
        return new RectF(padding.left + (canvasSize.width - frameSize.width) / 2, padding.top + (canvasSize.height - frameSize.height) / 2,
                SpecialEffectsUtils.mapRange(canvasSize.width, frameSize.width, 2, frameSize.width) - padding.right,
                SpecialEffectsUtils.mapRange(canvasSize.height, frameSize.height, 2, frameSize.height) - padding.bottom);
    }

    /**
     * Rebuilds currentMeta from a relative meta such as toRelativeMeta returns, measured against a
     * freshly built default meta, so the result follows the present canvas, frame and padding.
     */
    public final void setImageMeta(ImageMeta m) {
        if (m == null) {
            // With no meta a fresh placement is made: inset once AppController reports ready,
            // default before that.
            currentMeta = AppController.getInstance().isReady()? createInsetMeta() : createDefaultMeta();
            return;
        }

        currentMeta.filterEffect = m.filterEffect;

        ImageMeta defaultMeta = createDefaultMeta();
        ImageMeta targetMeta = new ImageMeta();
        targetMeta.cropRect = defaultMeta.cropRect;
        targetMeta.offsetX = RectMath.scaledWidth(defaultMeta.cropRect, m.offsetX, defaultMeta.offsetX);
        // Converts a relative offset back to pixels, e.g. default y 20, height 300 and m.offsetY 0.1
        // give 50.
        targetMeta.offsetY = defaultMeta.offsetY + m.offsetY * defaultMeta.cropRect.height();
        // e.g. a relative zoom of 1.5 on a default zoom of 0.5 gives 0.75.
        targetMeta.zoom = defaultMeta.zoom * m.zoom;
        targetMeta.rotate = normalizeRotation(m.rotate);
        targetMeta.flipped = m.flipped;
        targetMeta.flippedVertical = m.flippedVertical;
        targetMeta.backgroundColor = m.backgroundColor;
        targetMeta.extra = m.extra;
        targetMeta.filterEffect = m.filterEffect;

        // currentMeta is replaced rather than updated in place, so references to the old object
        // keep its old values.
        currentMeta = targetMeta;
    }
}
