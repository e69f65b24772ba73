/*
 * Fits a user's image into a product's display area for photo editing. T-shirts use Fit, and every
 * other product type, including a null productType, uses Fill. Both constructors enlarge the
 * canvas to the photo's aspect ratio before calling setImageSize and resetMeta. loadMeta builds
 * the starting crop, offset and zoom. clampToBounds, for T-shirts, rescales and repositions the
 * image after edits and writes offset and zoom back into imageMeta according to the rotation.
 * productType is not set by any constructor, so until it is assigned, getScaleMode reports Fill.
 */
package com.zalrolix.screens.garlevel;

import app.upsell4.UpsellManager;

import android.graphics.RectF;

import com.alnoro.wrenda.commonlibrary.model.SizeF;

import app.upsell4.ProductType;

import java.util.Locale;

import app.core3.LocaleHelper;

import app.designer.AppSettings;

import org.jetbrains.annotations.NotNull;

import pricing.CountryCheck;

public class TShirtPhotoEditHelper extends MDPhotoEditHelper {
    public ProductType productType;

    public TShirtPhotoEditHelper() {}

    @Override
    public final void clampToBounds() {
        if (productType == ProductType.TSHIRT) {
            // imageRect is the image's current on-screen bounds: its full size mapped through the
            // matrix built from imageMeta.
            RectF limitRect = getDisplayRect();
            RectF imageRect = new RectF(0.0F, 0.0F, imageSize.width, imageSize.height);
            buildMatrix(imageMeta).mapRect(imageRect);

            FitMode sm = getScaleMode();

            float ratio = 1.0f;
            // This branch runs when the image is more than one pixel smaller than the limit in
            // both directions. The image is then placed by anchor, centred vertically for the US
            // and top-aligned elsewhere, and ratio becomes the scale into that placed rectangle.
            if (sm == FitMode.Fit && limitRect.width() > imageRect.width() + 1.0f && limitRect.height() > imageRect.height() + 1.0f) {
                // The image fits inside the limit, so it is placed by the anchor.
                RectF properRect = calcProperRect(limitRect, imageRect, sm,
                        CountryCheck.isUS() ? VerticalAnchor.VCenter : VerticalAnchor.VTop);
                ratio = computeFitScale(imageRect, properRect);
                imageRect = properRect;
            } else {
                // The image is only ever enlarged here. With image 320x200 and limit 300x400 in
                // Fit mode, the scale is 300/320 = 0.9375, so ratio stays 1.
                float scale = computeFitScale(imageRect, limitRect);
                if (scale > 1.0f) {
                    ratio = scale;
                }

                scaleRect(imageRect, ratio);

                // A narrower image is centred horizontally. A wider one is shifted only to close a
                // gap at the right or left edge.
                if (imageRect.width() < limitRect.width()) {
                    float offset = (limitRect.width() - imageRect.width()) / 2.0F;
                    imageRect.offset(limitRect.left - imageRect.left + offset, 0);
                } else if (imageRect.right < limitRect.right) {
                    imageRect.offset(limitRect.right - imageRect.right, 0);
                } else if (imageRect.left > limitRect.left) {
                    imageRect.offset(limitRect.left - imageRect.left, 0);
                }

                // A shorter image is centred vertically under LocaleHelper's US check and
                // otherwise pinned to the top. A taller one is shifted only to close a gap at the
                // bottom or top.
                if (imageRect.height() < limitRect.height()) {
                    float offset = (limitRect.height() - imageRect.height()) / 2.0F;
                    if (LocaleHelper.isUS()) {
                        imageRect.offset(0, limitRect.top - imageRect.top + offset);
                    } else {
                        imageRect.offset(0, limitRect.top - imageRect.top);
                    }
                } else if (imageRect.bottom < limitRect.bottom) {
                    imageRect.offset(0, limitRect.bottom - imageRect.bottom);
                } else if (imageRect.top > limitRect.top) {
                    imageRect.offset(0, limitRect.top - imageRect.top);
                }
            }


            // The rotation decides which corner of imageRect is the stored offset: top-left at 0,
            // top-right at π/2, bottom-right at π, and bottom-left at 3π/2. Any other angle leaves
            // imageMeta unchanged.
            if (MDPhotoEditHelper.isAlmostEqual(imageMeta.rotate, 0.0f)) {
                imageMeta.offsetX = imageRect.left;
                imageMeta.offsetY = imageRect.top;

                imageMeta.zoom = imageMeta.zoom * ratio;
            } else if (MDPhotoEditHelper.isAlmostEqual(imageMeta.rotate, (float) Math.PI / 2)) {
                imageMeta.offsetX = imageRect.left + imageRect.width();
                imageMeta.offsetY = imageRect.top;
                imageMeta.zoom = imageMeta.zoom * ratio;
            } else if (MDPhotoEditHelper.isAlmostEqual(imageMeta.rotate, (float) Math.PI)) {
                imageMeta.offsetX = imageRect.left + imageRect.width();
                imageMeta.offsetY = imageRect.top + imageRect.height();
                imageMeta.zoom = imageMeta.zoom * ratio;
            } else if (MDPhotoEditHelper.isAlmostEqual(imageMeta.rotate, (float) (Math.PI * 3 / 2))) {
                imageMeta.offsetX = imageRect.left;
                imageMeta.offsetY = imageRect.top + imageRect.height();
                imageMeta.zoom = imageMeta.zoom * ratio;
            }
        } else {
            super.clampToBounds();
        }
    }

    @Override
    public FitMode getScaleMode() {
        if (productType == ProductType.TSHIRT) {
            return FitMode.Fit;
        } else {
            return FitMode.Fill;
        }
    }

    public TShirtPhotoEditHelper(
                            SizeF photoSize,
                            SizeF canvasSize,
                            RectF insets,
                            ImageSize imgSize
    ) {
        float cw = canvasSize.width; // canvas width
        float ch = canvasSize.height;

        // The canvas grows along one axis to match the photo's ratio and is never shrunk. A
        // 100x100 canvas with a 200x100 photo becomes 200x100.
        if (cw / ch > photoSize.width / photoSize.height) {
            ch = photoSize.height * cw / photoSize.width;
        } else {
            cw = photoSize.width * ch / photoSize.height;
        }

        this.canvasSize = new SizeF(cw, ch);
        this.insets = insets;
        this.photoSize = photoSize;

        setImageSize(imgSize);
        resetMeta();
    }

    @Override
    public final MDImageMeta loadMeta() {
        RectF limitRect = getDisplayRect();
        RectF imgRect = new RectF(0.0F, 0.0F, imageSize.width, imageSize.height);

        MDImageMeta meta = new MDImageMeta();
        // Offset is the crop's top-left corner, and zoom is crop width over image width: a
        // 250-wide crop of a 1000-wide image gives 0.25.
        meta.cropRect = calcProperRect(limitRect, imgRect, getScaleMode(), getVerticalAlignment());

        meta.offsetX = meta.cropRect.left;
        meta.offsetY = meta.cropRect.top;
        meta.zoom = meta.cropRect.width() / imageSize.width;
        meta.rotate = 0.0F;
        meta.flipped = false;
        meta.filterEffect = 0;
        meta.frameWidth = 0.0F;
        return meta;
    }

    @NotNull
    public VerticalAnchor getVerticalAlignment() {
        // A DYNAMIC product named "giftblanket", any product name containing "iseeme" in any case,
        // and a US T-shirt are centred vertically. Everything else, including a null product name,
        // is top-aligned.
        ProductType currentType = UpsellManager.loadLastProductType();
        VerticalAnchor anchor;
        if (currentType == ProductType.DYNAMIC && "giftblanket".equals(AppSettings.getInstance().productName)) {
            anchor = VerticalAnchor.VCenter;
        } else if (AppSettings.getInstance().productName != null && AppSettings.getInstance().productName.toLowerCase(Locale.ROOT).contains("iseeme")) {
            anchor = VerticalAnchor.VCenter;
        } else {
            boolean centerTShirt = this.productType == ProductType.TSHIRT && LocaleHelper.isUS();
            if (!centerTShirt) {
                anchor = VerticalAnchor.VTop;
            } else {
                anchor = VerticalAnchor.VCenter;
            }
        }

        return anchor;
    }

    @Override
    public final float computeFitScale(RectF img, RectF photoRect) {
        float imageRatio = img.width() / img.height();
        float photoRatio = photoRect.width() / photoRect.height();
        float scale = 1.0f;

        if (getScaleMode() == FitMode.Fill) {
            if (imageRatio < photoRatio) {
                scale = photoRect.width() / img.width();
            } else {
                scale = photoRect.height() / img.height();
            }
        } else {
            if (imageRatio > photoRatio) {
                scale = photoRect.width() / img.width();
            } else {
                scale = photoRect.height() / img.height();
            }
        }

        return scale;
    }

    public TShirtPhotoEditHelper(float photoWidth,
                                 float photoHeight,
                                 SizeF canvasSize,
                                 RectF insets,
                                 ImageSize imgSize) {


        // The photo's width and height are swapped to follow the image's orientation: a 400x300
        // image with a 10x15 photo turns the photo into 15x10.
        if (
                (imgSize.width > imgSize.height && photoWidth < photoHeight)
                        || (imgSize.width < imgSize.height && photoWidth > photoHeight)
        ) {
            float tmp = photoWidth;
            photoWidth = photoHeight;
            photoHeight = tmp;
        }

        // A nearly square image forces the photo to portrait, even after the swap above.
        if (MDPhotoEditHelper.isAlmostSquareBitmap(imgSize.width, imgSize.height)
                && photoWidth > photoHeight
        ) {
            float tmp = photoWidth;
            photoWidth = photoHeight;
            photoHeight = tmp;
        }

        float cw = canvasSize.width; // canvas width
        float ch = canvasSize.height;

        // As in the other constructor, the canvas is enlarged along one axis to the final photo
        // ratio.
        if (cw / ch > photoWidth / photoHeight) {
            ch = cw * photoHeight / photoWidth;
        } else {
            cw = ch * photoWidth / photoHeight;
        }


        this.canvasSize = new SizeF(cw, ch);
        this.insets = insets;
        this.photoSize = new SizeF(photoWidth, photoHeight);

        setImageSize(imgSize);
        resetMeta();

    }

}
