/*
 * Sizes and places an image so it covers a crop area, for the Fill fit mode. The constructor sets
 * the view size to the crop's aspect ratio scaled to cover the given view, stores the inputs, and
 * then builds the starting image state through createDefaultMeta. getFitScale gives the scale at
 * which one rectangle covers another.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.graphics.RectF;

import app.editor.support.FloatPair;

public final class FillPhotoEditHelper extends PhotoEditHelper {

    public FillPhotoEditHelper(String s, FloatPair cropSize, FloatPair viewSize, RectF marginRect, ImageSize imageSize) {
        // The view size is grown along one axis so it keeps the crop's aspect ratio and covers the
        // view. Example: view 1000x500 (ratio 2) and crop 300x300 (ratio 1); 2 > 1, so the result
        // is 1000x1000.
        FloatPair fillSize = viewSize;
        if (fillSize.x / fillSize.y > cropSize.x / cropSize.y) {
            fillSize = new FloatPair(fillSize.x, (cropSize.y * fillSize.x) / cropSize.x);
        } else {
            fillSize = new FloatPair((cropSize.x * fillSize.y) / cropSize.y, fillSize.y);
        }
        this.viewSize = fillSize;
        this.marginRect = marginRect;
        this.contentSize = cropSize;
        this.sizeName = s;
        this.imageSize = imageSize;
        // This must come last, because createDefaultMeta reads imageSize and the other fields set
        // above.
        this.imageMeta = createDefaultMeta();
    }

    @Override
    public final FitMode getFitMode() {
        return FitMode.Fill;
    }

    @Override
    public final ImageMeta createDefaultMeta() {
        RectF cropRect = getCropRect();
        RectF imageRect = new RectF(0.0f, 0.0f, this.imageSize.width, this.imageSize.height);
        ImageMeta imageMeta = new ImageMeta();
        cropRect = calcProperRect(cropRect, imageRect, FitMode.Fill, Anchor.VTop);
        imageMeta.cropRect = cropRect;
        imageMeta.offsetX = cropRect.left;
        imageMeta.offsetY = cropRect.top;
        // Zoom is the crop width over the image width; 0.5 means the crop covers half the image's
        // width.
        imageMeta.zoom = cropRect.width() / this.imageSize.width;
        imageMeta.rotation = 0.0f;
        imageMeta.flipped = false;
        imageMeta.filterEffect = 0;
        imageMeta.frameWidth = 0.0f;
        return imageMeta;
    }

    @Override
    public final float getFitScale(RectF r1, RectF r2) {
        // Picks the larger of the width and height ratios, so r1 scaled by it covers r2. Example:
        // r1 100x200 and r2 300x300; 0.5 < 1, so the result is 3, giving 300x600.
        return (r1.width() / r1.height() < r2.width() / r2.height() ? r2.width() / r1.width() : r2.height() / r1.height());
    }

    @Override
    public final void adjustImagePosition() {
        super.adjustImagePosition();
    }
}
