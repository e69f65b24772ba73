/*
 * Once the photo bitmap has loaded, sizes and positions the activity's photo view from the current
 * upsell product's safe area. It then builds an edit helper from the cart item and hands the
 * rotated photo to the view. Product dimensions and safe-area values are swapped when the
 * product's orientation differs from that of the bounds. For source screen 15 it also crops the
 * visible part of the photo and slices it into puzzle pieces. Each piece gets its own
 * CustomPhotoView in the piece frame layout, placed using OverlayTemplate geometry and the
 * activity's rects and angles.
 */
package app.preview2;

import app.ui.SpecialEffectsUtils;
import app.text.TextHelper;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import predicates.ProductPredicate;
import app.imageloading2.ImageLoadListener;
import kotlin.collections.CollectionsKt;
import overlay.template.OverlayTemplate;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;
import com.zalrolix.views.CustomPhotoView;

public final class PhotoLayoutListener extends ImageLoadListener {
    /**
     * Display scale that multiplies every size, margin and padding applied to the photo view.
     */
    public final float scale;
    public final float offset;
    public final CustomPhotoView photoView;
    /**
     * Area the photo fills before bleed padding and scaling; its orientation decides whether
     * product values are swapped.
     */
    public final Rect bounds;
    public final MDCart.MDCartItem cartItem;
    public final MDFullScreenImageActivity activity;
    /**
     * Per-entry padding in unscaled units, multiplied by scale before it reaches setRotatedPhoto.
     */
    public final int[] padding;

    public PhotoLayoutListener(float scale, float offset, Rect bounds, MDCart.MDCartItem cartItem, MDFullScreenImageActivity activity, CustomPhotoView photoView, int[] padding) {
        this.activity = activity;
        this.bounds = bounds;
        this.photoView = photoView;
        this.scale = scale;
        this.cartItem = cartItem;
        this.padding = padding;
        this.offset = offset;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        // A failed load delivers a null bitmap, and nothing is laid out then.
        if (loadedImage == null) {
            return;
        }
        // Product fallback order is the ProductPredicate(1) match, then the first product, then an
        // empty Product. This means product is never null below.
        MDProductFactory.Product product = CollectionsKt.firstOrNull(UpsellManager.getInstance().currentUpsell.products, new ProductPredicate(1));
        if (product == null) {
            product = CollectionsKt.firstOrNull(UpsellManager.getInstance().currentUpsell.products);
        }
        if (product == null) {
            product = new MDProductFactory.Product();
        }
        float width = TextHelper.stringToFloat(product.width);
        float height = TextHelper.stringToFloat(product.height);

        float maximalWidth = (float) product.safeAreaWidth;
        float maximalHeight = (float) product.safeAreaHeight;
        // Safe-area offsets are doubled so the padding covers both sides, e.g. safeAreaX 10 gives
        // 20 of horizontal padding.
        float horizontalPadding = (float) (product.safeAreaX * 2.0);
        float verticalPadding = (float) (product.safeAreaY * 2.0);

        float tmp;

        // The safe-area orientation, not the width and height strings, is compared with the
        // bounds; square bounds or a square safe area never trigger the swap.
        if (bounds.width() > bounds.height() && maximalWidth < maximalHeight || // landscape bounds, portrait product
                bounds.width() < bounds.height() && maximalWidth > maximalHeight // portrait bounds, landscape product
                ) {
            // Size, safe area and padding are swapped together so each value stays on the axis
            // that matches the bounds.
            float tmpSize = width;
            width = height;
            height = tmpSize;

            tmp = maximalHeight;
            maximalHeight = maximalWidth;
            maximalWidth = tmp;

            tmp = horizontalPadding;
            horizontalPadding = verticalPadding;
            verticalPadding = tmp;
        }

        float paddingX;
        // A zero safe-area dimension would make the division below meaningless, so padding on that
        // axis is dropped instead.
        if (maximalWidth == 0) {
            paddingX = 0;
        } else {
            // Converts padding from product units into bounds units: bounds width 600, safe width
            // 300 and horizontal padding 20 give paddingX 40.
            paddingX = bounds.width() / maximalWidth * horizontalPadding;
        }
        float paddingY;
        if (maximalHeight == 0) {
            paddingY = 0;
        } else {
            paddingY = bounds.height() / maximalHeight * verticalPadding;
        }

        // Existing params are reused and cast to FrameLayout.LayoutParams; a fresh WRAP_CONTENT
        // pair is made only when none is set, and its size is overwritten at once.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
        }
        // The view grows by the padding and is then scaled: bounds 600x400, padding 40x20 and
        // scale 0.5 give 320x210.
        params.width = (int) ((bounds.width() + paddingX) * scale);
        params.height = (int) ((bounds.height() + paddingY) * scale);
        // Margins are derived by scaleWithRatio from the padding, the bounds edge and the scale.
        params.leftMargin = (int) SpecialEffectsUtils.scaleWithRatio(
                paddingX, 2, bounds.left, scale);
        params.topMargin = (int) SpecialEffectsUtils.scaleWithRatio(
                paddingY, 2, bounds.top, scale);
        photoView.setLayoutParams(params);

        // Uses the possibly swapped product size, rounded for the integer arguments and unrounded
        // for the float ones; the area argument is width times height truncated.
        UpsellSizeCatalog.UpsellSizeDescription sizeDescription = UpsellSizeCatalog.createSizeDescription(
                product.getSizeLabel(),
                (int) (width * height),
                Math.round(width),
                Math.round(height),
                width,
                height,
                105);

        MDPhotoEditHelper editHelper;

        // For journal, ornament and wooden-heart upsells, or a product with no width string, the
        // helper's first size is the laid-out view size; otherwise it is the product's size
        // description.
        if (UpsellManager.getInstance().currentUpsell.productType == ProductType.JOURNAL ||
                UpsellManager.getInstance().currentUpsell.productType == ProductType.ORNAMENT ||
                UpsellManager.getInstance().currentUpsell.productType == ProductType.WOODENHEART ||
                TextUtils.isEmpty(product.width)) {
            editHelper = cartItem.createEditHelperDefault(
                    new SizeF(params.width, params.height), new SizeF(params.width, params.height), new MDPhotoEditHelper.ImageSize(loadedImage.getWidth(), loadedImage.getHeight()));

        } else {
            editHelper = cartItem.createEditHelperDefault(
                        new SizeF(sizeDescription.width, sizeDescription.height), new SizeF(params.width, params.height), new MDPhotoEditHelper.ImageSize(loadedImage.getWidth(), loadedImage.getHeight()));
        }

        // Scales each padding entry, e.g. 8 at scale 0.5 becomes 4.0.
        float[] actualPadding = new float[padding.length];
        for (int i = 0; i < padding.length; i++) {
            actualPadding[i] = padding[i] * scale;
        }

        // The drawing area is the whole laid-out view from its origin, padding included.
        photoView.setRotatedPhoto(editHelper, loadedImage, new RectF(0, 0, params.width, params.height), offset, actualPadding);

        // Calendar puzzle: cut the visible photo into pieces and lay each one out separately
        if (activity.sourceScreen == 15) {
            // Padding is kept unscaled here; the crop maths below multiply it by scale.
            PointF bleedPosition = new PointF(paddingX, paddingY);

            activity.pieceFrameLayout.setVisibility(View.VISIBLE);
            // The first view holds the whole crop and uses index 0. The loop uses indexes 1 to
            // puzzleCorners.length, so rects and puzzlePieceAngles need one more entry than
            // puzzleCorners.
            CustomPhotoView pieceCustomPhotoView = new CustomPhotoView(activity);
            activity.pieceFrameLayout.addView(pieceCustomPhotoView);
            // This whole-crop view gets the full loaded bitmap and the unscaled padding position,
            // and passes false as the last flag, where the pieces pass true.
            MDFullScreenImageActivity.layoutPhotoView(cartItem, pieceCustomPhotoView, scale, activity.rects[0], new int[]{0, 0, 0, 0, 0, 0, 0, 0}, MDFullScreenImageActivity.puzzlePieceAngles[0], bleedPosition, loadedImage, false);

            MDPhotoEditHelper.MDImageMeta imageMeta = editHelper.imageMeta;
            // A copy of the helper's matrix, applied while cropping so the crop carries the same
            // transform as the displayed photo.
            Matrix matrix = new Matrix(editHelper.buildMatrix(imageMeta));

            // Crop size is the view size minus the scaled padding, turned into bitmap pixels by
            // dividing by zoom: width 320, paddingX 40, scale 0.5 and zoom 2 give 150.
            int cropWidth = (int) ((activity.photoView.getLayoutParams().width - bleedPosition.x * scale) / imageMeta.zoom);
            int cropHeight = (int) ((activity.photoView.getLayoutParams().height - bleedPosition.y * scale) / imageMeta.zoom);
            // Crop origin is the image offset shifted by half the scaled padding, in bitmap
            // pixels; abs keeps it non-negative, and an origin at or past the bitmap edge falls
            // back to 0.
            int offsetX = (int) Math.abs((imageMeta.offsetX - bleedPosition.x * scale / 2.0f) / imageMeta.zoom);
            int offsetY = (int) Math.abs((imageMeta.offsetY - bleedPosition.y * scale / 2.0f) / imageMeta.zoom);
            offsetX = offsetX >= loadedImage.getWidth() ? 0 : offsetX;
            offsetY = offsetY >= loadedImage.getHeight() ? 0 : offsetY;

            // Width and height are trimmed so that offset plus size stays inside the loaded
            // bitmap, e.g. bitmap width 1000, offsetX 100 and cropWidth 950 give 900.
            Bitmap bitmap = Bitmap.createBitmap(loadedImage,
                    offsetX > loadedImage.getWidth() ? 0 : offsetX,
                    offsetY > loadedImage.getHeight() ? 0 : offsetY,
                    cropWidth + offsetX > loadedImage.getWidth() ? loadedImage.getWidth() - offsetX : cropWidth,
                    cropHeight + offsetY > loadedImage.getHeight() ? loadedImage.getHeight() - offsetY : cropHeight, matrix, true);

            // Puzzle geometry is read from OverlayTemplate entry 2. factor maps template units to
            // crop-bitmap pixels, e.g. a 1200-pixel crop over a 600-wide rect gives 2.
            float leftBleedWith = OverlayTemplate.puzzleRects[2].width() - OverlayTemplate.puzzleWidths[2];
            float leftBleedHeight = OverlayTemplate.puzzleRects[2].height() - OverlayTemplate.puzzleHeights[2];
            float puzzleWidth = OverlayTemplate.puzzleCorner.x;
            float puzzleHeight = OverlayTemplate.puzzleCorner.y;
            float factor = bitmap.getWidth() / OverlayTemplate.puzzleRects[2].width();

            // Corner i-1 pairs with rects[i] and puzzlePieceAngles[i], because index 0 already
            // went to the whole-crop view.
            for (int i = 1; i <= OverlayTemplate.puzzleCorners.length; i++) {
                Point corner = OverlayTemplate.puzzleCorners[i - 1];
                // Shifts the corner by half the difference between the leftover and the puzzle
                // corner size: corner.x 100, leftBleedWith 40 and puzzleWidth 20 give 110, and
                // factor 2 then gives pieceX 220.
                float x = (corner.x + (leftBleedWith - puzzleWidth) / 2.0f);
                float y = (corner.y + (leftBleedHeight - puzzleHeight) / 2.0f);
                int pieceWidth = (int) (puzzleWidth * factor);
                int pieceHeight = (int) (puzzleHeight * factor);
                int pieceX = (int) Math.abs(x * factor);
                int pieceY = (int) Math.abs(y * factor);
                // A start outside the bitmap resets to 0, and the size is trimmed so every piece
                // stays inside the cropped bitmap, as createBitmap requires.
                int startX = pieceX >= bitmap.getWidth() ? 0 : pieceX;
                int startY = pieceY >= bitmap.getHeight() ? 0 : pieceY;
                if (pieceWidth + startX > bitmap.getWidth()) {
                    pieceWidth = bitmap.getWidth() - startX;
                }
                if (pieceHeight + startY > bitmap.getHeight()) {
                    pieceHeight = bitmap.getHeight() - startY;
                }
                // No matrix is applied here, because the transform was already applied when the
                // crop was made.
                Bitmap pieceBitmap = Bitmap.createBitmap(bitmap, startX, startY, pieceWidth, pieceHeight);
                pieceCustomPhotoView = new CustomPhotoView(activity);
                activity.pieceFrameLayout.addView(pieceCustomPhotoView);
                // Each piece gets a zero padding position and passes true as the last flag.
                MDFullScreenImageActivity.layoutPhotoView(cartItem, pieceCustomPhotoView, scale, activity.rects[i], new int[]{0, 0, 0, 0, 0, 0, 0, 0}, MDFullScreenImageActivity.puzzlePieceAngles[i], new PointF(0, 0), pieceBitmap, true);
            }
        }

    }

}
