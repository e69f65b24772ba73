/*
 * Lays out and fills a photo view on the full-screen upsell preview once its image has loaded. It
 * sizes and places the view from the crop rectangle, the first upsell product's size and safe area
 * and the scale. It then builds edit info from the cart item and gives the bitmap to the view in
 * frame mode. On screen index 15 it also fills the activity's piece layout with one view holding
 * the whole cropped image and one view per puzzle corner holding a piece cut from it. The fields
 * are fixed at construction and shared by both steps.
 */
package app.upsell;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import app.editor.support.FloatPair;
import app.imageloading2.ImageLoadListener;
import app.ui.SpecialEffectsUtils;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;
import com.alnoro.jallator.workflow.pages.edit.FillPhotoEditHelper;
import com.alnoro.jallator.workflow.pages.selectsize.CustomPhotoView;
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import overlay.template.OverlayTemplate;

public final class UpsellImageLoadListener extends ImageLoadListener {
    public final float                     scale;
    public final Rect                      cropRect;
    public final CustomPhotoView           photoView;
    public final Cart.CartItem             cartItem;
    /**
     * Each entry is multiplied by scale into a new float array before applyFrameMode, and an array
     * of any length is accepted.
     */
    public final int[]                     offsets;
    public final float                     cornerRadius;
    public final FPFullScreenImageActivity activity;

    public UpsellImageLoadListener(final float scale,
                                   final float cornerRadius,
                                   final Rect cropRect,
                                   final Cart.CartItem cartItem,
                                   final CustomPhotoView photoView,
                                   final FPFullScreenImageActivity activity,
                                   final int[] offsets) {
        this.activity = activity;
        this.cropRect = cropRect;
        this.photoView = photoView;
        this.scale = scale;
        this.cartItem = cartItem;
        this.offsets = offsets;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        // A null bitmap ends the callback with no layout change.
        if (loadedImage == null) {
            return;
        }

        UpsellSizeCatalog.UpsellSizeDescription sizeDescription = null;
        // Only the first product of the upsell is used; its width and height are strings parsed as floats.
        MDProductFactory.Product detailInfo = UpsellManager.getInstance().currentUpsell.products.get(0);
        // An empty product list, or a width or height string that is not a number, throws here
        // before any layout is touched.
        float realWidth = Float.parseFloat(detailInfo.width);
        float realHeight = Float.parseFloat(detailInfo.height);
        float safeWidth = (float) detailInfo.safeAreaWidth;
        float safeHeight = (float) detailInfo.safeAreaHeight;
        // offsetX and offsetY are twice the safe area x and y; after conversion to crop pixels
        // below, they are added to the view's width and height.
        float offsetX = (float) (detailInfo.safeAreaX * 2.0);
        float offsetY = (float) (detailInfo.safeAreaY * 2.0);
        // When the crop and the safe area differ in landscape versus portrait, the real size, safe
        // size and offset of width and height are swapped. A 300 by 200 crop against a 4 by 6 safe
        // area is treated as 6 by 4. A square crop or a square safe area never swaps.
        if ((cropRect.width() > cropRect.height() && safeWidth < safeHeight)
                || (cropRect.width() < cropRect.height() && safeWidth > safeHeight)) {
            float tmpReal = realWidth;
            float tmpSafe = safeWidth;
            float tmpOffset = offsetX;

            realWidth = realHeight;
            safeWidth = safeHeight;
            offsetX = offsetY;
            realHeight = tmpReal;
            safeHeight = tmpSafe;
            offsetY = tmpOffset;
        }

        float offsetW = 0;
        float offsetH = 0;

        // A zero safe size leaves the matching extra at 0 instead of an infinite or NaN value. For
        // example, crop width 300, safe width 6 and offsetX 0.5 give offsetW 300 / 6 * 0.5 = 25.
        if (safeWidth != 0) {
            offsetW = cropRect.width() / safeWidth * offsetX;
        }

        if (safeHeight != 0) {
            offsetH = cropRect.height() / safeHeight * offsetY;
        }

        // The cast requires FrameLayout params on the photo view; when it has none yet,
        // wrap-content params are created and then overwritten.
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) photoView.getLayoutParams();
        if (lps == null) {
            lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // The view is the crop plus the extra, times the scale: a crop 300 wide with offsetW 25 at
        // scale 2 gives a width of 650.
        lps.width = (int) ((cropRect.width() + offsetW) * scale);
        lps.height = (int) ((cropRect.height() + offsetH) * scale);
        lps.leftMargin = (int) SpecialEffectsUtils.scaleWithRatio(offsetW, 2.0F, cropRect.left, scale);
        lps.topMargin = (int) SpecialEffectsUtils.scaleWithRatio(offsetH, 2.0F, cropRect.top, scale);
        photoView.setLayoutParams(lps);

        // scaleWidth holds the area, width times height, truncated to int: a product 8 by 10 gives
        // 80.
        int scaleWidth = (int) (realWidth * realHeight);
        sizeDescription = UpsellSizeCatalog.createSizeDescription(detailInfo.getSizeLabel(), scaleWidth, Math.round(realWidth), Math.round(realHeight),
                realWidth, realHeight, 105);
        FillPhotoEditHelper info;
        // Journal, ornament and wooden heart products use the laid-out view size for both size
        // pairs. Other products use the size description's width and height for the first pair.
        // The bitmap's pixel size is passed in every case.
        if (UpsellManager.getInstance().currentUpsell.productType == ProductType.JOURNAL
                || UpsellManager.getInstance().currentUpsell.productType == ProductType.ORNAMENT
                || UpsellManager.getInstance().currentUpsell.productType == ProductType.WOODENHEART) {
            info = cartItem.createEditInfo(sizeDescription.sizeName, new FloatPair(lps.width, lps.height),
                    new FloatPair(lps.width, lps.height), new PhotoEditHelper.ImageSize(loadedImage.getWidth(), loadedImage.getHeight()));
        } else {
            info = cartItem.createEditInfo(sizeDescription.sizeName, new FloatPair(sizeDescription.width, sizeDescription.height),
                    new FloatPair(lps.width, lps.height), new PhotoEditHelper.ImageSize(loadedImage.getWidth(), loadedImage.getHeight()));
        }
        // Scaling goes into a new array, so the caller's int offsets are left as they were.
        float[] scaledOffsets = new float[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            scaledOffsets[i] = offsets[i] * scale;
        }

        photoView.applyFrameMode(info, loadedImage, new RectF(0, 0, lps.width, lps.height),
                cornerRadius, scaledOffsets);

        // Puts the full image at magnetCropRects[0] and corner i at magnetCropRects[i] for i from
        // 1 to puzzleCorners.length, so magnetCropRects and defaultFloatOffsets need at least
        // puzzleCorners.length + 1 entries.
        if (activity.screenIndex == 15) {
            // These locals shadow the fields, and photoView below is a new view, not the one
            // passed to applyFrameMode above.
            final Cart.CartItem cartItem = this.cartItem;
            final PointF offsetF = new PointF(offsetW, offsetH);
            final float scaleF = scale;
            activity.pieceFrameLayout.setVisibility(View.VISIBLE);
            CustomPhotoView photoView = new CustomPhotoView(activity);
            activity.pieceFrameLayout.addView(photoView);
            FPFullScreenImageActivity.setupCustomPhotoView(cartItem, photoView, scaleF, activity.magnetCropRects[0],
                    new int[]{0, 0, 0, 0, 0, 0, 0, 0}, FPFullScreenImageActivity.defaultFloatOffsets[0], offsetF, loadedImage, false);

            PhotoEditHelper.ImageMeta meta = info.imageMeta;
            Matrix matrix = new Matrix(info.buildMatrix(meta));
            // The crop size in bitmap pixels is the activity's photo view size minus the scaled
            // extra, divided by the meta zoom. The origin is the meta offset minus half the scaled
            // extra, divided by zoom, with its sign dropped. Width 650, offsetW 25, scale 2 and
            // zoom 2 give cropW (650 - 50) / 2 = 300.
            int cropW = (int) ((activity.photoView.getLayoutParams().width - offsetF.x * scaleF) / meta.zoom);
            int cropH = (int) ((activity.photoView.getLayoutParams().height - offsetF.y * scaleF) / meta.zoom);

            int cropX = (int) Math.abs((meta.offsetX - offsetF.x * scaleF / 2) / meta.zoom);
            int cropY = (int) Math.abs((meta.offsetY - offsetF.y * scaleF / 2) / meta.zoom);

            // An origin at or beyond the edge is first reset to 0; sizes are then trimmed to end at
            // the bitmap edge.
            cropX = (cropX >= loadedImage.getWidth() ? 0 : cropX);
            cropY = (cropY >= loadedImage.getHeight() ? 0 : cropY);
            cropW = (cropX + cropW > loadedImage.getWidth() ? loadedImage.getWidth() - cropX : cropW);
            cropH = (cropY + cropH > loadedImage.getHeight() ? loadedImage.getHeight() - cropY : cropH);

            // The image meta's matrix is applied with filtering, so cropped can differ from cropW
            // by cropH when the matrix scales or rotates.
            Bitmap cropped = Bitmap.createBitmap(loadedImage, cropX, cropY, cropW, cropH, matrix, true);

            // The third puzzle rect and its listed width and height give the deltas; scaleC maps
            // template units to pixels of cropped, so cropped 600 wide over a rect 300 wide gives
            // 2.
            RectF delta = OverlayTemplate.puzzleRects[2];
            float widthDelta = delta.width() - OverlayTemplate.puzzleWidths[2];
            float heightDelta = delta.height() - OverlayTemplate.puzzleHeights[2];

            float pw = OverlayTemplate.puzzleCorner.x;
            float ph = OverlayTemplate.puzzleCorner.y;

            float scaleC = cropped.getWidth() / delta.width();

            // Each corner piece is puzzleCorner sized and shifted by half of the delta minus the
            // piece size. It is scaled by scaleC and clamped to cropped the same way as above. Its
            // view gets a zero extra and true as the last argument, unlike the full view.
            for (int i = 1; i <= OverlayTemplate.puzzleCorners.length; i++) {
                float x = OverlayTemplate.puzzleCorners[i - 1].x;
                float y = OverlayTemplate.puzzleCorners[i - 1].y;

                cropW = (int) (pw * scaleC);
                cropH = (int) (ph * scaleC);

                cropX = (int) Math.abs((x + (widthDelta - pw) / 2) * scaleC);
                cropY = (int) Math.abs((y + (heightDelta - ph) / 2) * scaleC);

                cropX = (cropX >= cropped.getWidth() ? 0 : cropX);
                cropY = (cropY >= cropped.getHeight() ? 0 : cropY);
                cropW = (cropX + cropW > cropped.getWidth() ? cropped.getWidth() - cropX : cropW);
                cropH = (cropY + cropH > cropped.getHeight() ? cropped.getHeight() - cropY : cropH);

                Bitmap subCropped = Bitmap.createBitmap(cropped, cropX, cropY, cropW, cropH);

                photoView = new CustomPhotoView(activity);

                activity.pieceFrameLayout.addView(photoView);

                FPFullScreenImageActivity.setupCustomPhotoView(cartItem, photoView, scaleF, activity.magnetCropRects[i],
                        new int[]{0, 0, 0, 0, 0, 0, 0, 0}, FPFullScreenImageActivity.defaultFloatOffsets[i], new PointF(0, 0), subCropped, true);
            }
        }
    }
}
