package app.imageloading;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.log.Logger;
import app.math.DecimalUtils;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.pcu.PhotoTileGifPCUActivity;
import com.zalrolix.views.CustomPhotoView;

/**
 * Places one tile on the grid, sizes its frame overlay and copies the photo into the first or last
 * views when they match. It then shows the edited photo.
 */
public final class PhotoTileGifImageListener extends ImageLoadListener {
    public final PhotoTileGifPCUActivity activity;
    public final int frameIndex;
    public final int viewIndex;
    public final CustomPhotoView view;
    public final MDCart.MDCartItem item;

    public PhotoTileGifImageListener(PhotoTileGifPCUActivity activity, int frameIndex, int viewIndex, CustomPhotoView view, MDCart.MDCartItem item) {
        this.activity = activity;
        this.frameIndex = frameIndex;
        this.viewIndex = viewIndex;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        Logger.d("setupImageViews", "onLoadingComplete: frame index = " + frameIndex + " view index " + viewIndex + " image uri " + imageUri);
        PhotoTileGifPCUActivity activity = this.activity;
        // Tiles are laid out on a grid three columns wide
        int slot = activity.slotPositions[this.frameIndex][this.viewIndex];
        // For example, slot 7 gives row 2, column 1. With tileSize 200, tileGap 10 and gridLeft
        // 20, the left margin is 230.
        int row = slot / 3;
        int column = slot % 3;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.view.getLayoutParams();
        float left = activity.gridLeft;
        layoutParams.leftMargin = DecimalUtils.mathRound2Int((activity.tileSize + activity.tileGap) * column + left);
        // The grid top is the vertical center minus half the grid height.
        float top = activity.gridCenter.y - activity.gridHeight / 2.0f;
        layoutParams.topMargin = DecimalUtils.mathRound2Int((activity.tileSize + activity.tileGap) * row + top);
        layoutParams.width = DecimalUtils.mathRound2Int(activity.tileSize);
        layoutParams.height = DecimalUtils.mathRound2Int(activity.tileSize);
        this.view.setLayoutParams(layoutParams);
        Logger.d("IxriTraGifPCUActivity", "setupImageItem: frame index = " + this.frameIndex);
        if (this.frameIndex == 0) {
            // firstPhotoView gets its own params object, so later edits to the tile's params do
            // not move it.
            FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
            firstParams.width = layoutParams.width;
            firstParams.height = layoutParams.height;
            firstParams.leftMargin = layoutParams.leftMargin;
            firstParams.topMargin = layoutParams.topMargin;
            activity.firstPhotoView.setLayoutParams(firstParams);
            Logger.d("IxriTraGifPCUActivity", "setupImageItem: frame index = 0");
            FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams) activity.firstOverlayView.getLayoutParams();
            // Overlay offset and scale are fractions of tileSize. For example, offset.x 0.1 with a
            // 200 px tile puts the overlay 20 px left of the tile.
            overlayParams.leftMargin = DecimalUtils.mathRound2Int(layoutParams.leftMargin - activity.tileSize * activity.firstOverlayOffset.x);
            overlayParams.topMargin = DecimalUtils.mathRound2Int(layoutParams.topMargin - activity.tileSize * activity.firstOverlayOffset.y);
            overlayParams.width = DecimalUtils.mathRound2Int(activity.tileSize * activity.firstOverlayScale.x);
            overlayParams.height = DecimalUtils.mathRound2Int(activity.tileSize * activity.firstOverlayScale.y);
            activity.firstOverlayView.setLayoutParams(overlayParams);
            activity.firstOverlayView.setImageResource(activity.firstOverlayResId);
        } else if (this.frameIndex == 3 && column == 2) {
            // lastPhotoView shares the tile's LayoutParams object, so a change to either object's
            // fields affects both views.
            activity.lastPhotoView.setLayoutParams(layoutParams);
            activity.lastPhotoView.setRotation(-1.0f);
            FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams) activity.lastOverlayView.getLayoutParams();
            overlayParams.leftMargin = DecimalUtils.mathRound2Int(layoutParams.leftMargin - activity.tileSize * activity.lastOverlayOffset.x);
            overlayParams.topMargin = DecimalUtils.mathRound2Int(layoutParams.topMargin - activity.tileSize * activity.lastOverlayOffset.y);
            overlayParams.width = DecimalUtils.mathRound2Int(activity.tileSize * activity.lastOverlayScale.x);
            overlayParams.height = DecimalUtils.mathRound2Int(activity.tileSize * activity.lastOverlayScale.y);
            // Only the last overlay sets gravity explicitly; the first overlay keeps whatever
            // gravity it already had.
            overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
            activity.lastOverlayView.setLayoutParams(overlayParams);
            activity.lastOverlayView.setImageResource(activity.lastOverlayResId);
        }
        // The frame view is chosen by grid slot, not by viewIndex.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) activity.frameViews[activity.slotPositions[this.frameIndex][this.viewIndex]].getLayoutParams();
        frameParams.width = DecimalUtils.mathRound2Int(activity.tileSize * activity.frameScale.x);
        frameParams.height = DecimalUtils.mathRound2Int(activity.tileSize * activity.frameScale.y);
        // Insets are fractions of the frame size, not the tile size. For example, frameScale.x 1.2
        // on a 200 px tile gives a 240 px frame, and insets.left 0.05 shifts it 12 px left.
        frameParams.leftMargin = DecimalUtils.mathRound2Int(layoutParams.leftMargin - activity.frameInsets.left * frameParams.width);
        frameParams.topMargin = DecimalUtils.mathRound2Int(layoutParams.topMargin - activity.frameInsets.top * frameParams.height);
        activity.frameViews[activity.slotPositions[this.frameIndex][this.viewIndex]].setLayoutParams(frameParams);
        // FIT_XY stretches the frame image to exactly the scaled box.
        activity.frameViews[activity.slotPositions[this.frameIndex][this.viewIndex]].setScaleType(ImageView.ScaleType.FIT_XY);
        activity.frameViews[activity.slotPositions[this.frameIndex][this.viewIndex]].setImageResource(activity.frameResId);

        // All eight margins stay zero here.
        float[] dstMargins = new float[8];
        float width = layoutParams.width;
        float height = layoutParams.height;
        MDPhotoEditHelper helper = this.item.createEditHelper(new SizeF(width, height), new SizeF(width, height),
                new MDPhotoEditHelper.PixelSize(loadedImage.getWidth(), loadedImage.getHeight()));
        this.item.getImageIds();
        // Only the first image id's filter is copied. With no ids or no meta, the helper's own
        // filter stays.
        if (this.item.getImageIds().size() > 0) {
            MDPhotoEditHelper.MDImageMeta meta = this.item.getImageMeta((String) this.item.getImageIds().get(0));
            if (meta != null) {
                helper.imageMeta.filter = meta.filter;
            }
        }
        this.view.setPhoto(helper, loadedImage, new RectF(0.0f, 0.0f, layoutParams.width, layoutParams.height), dstMargins);
        // The photo goes into firstPhotoView only for view 0 of frame 0, and into lastPhotoView
        // for the right column of frame 3.
        if (this.frameIndex == 0 && this.viewIndex == 0) {
            activity.firstPhotoView.setPhoto(helper, loadedImage, new RectF(0.0f, 0.0f, layoutParams.width, layoutParams.height), dstMargins);
        } else if (this.frameIndex == 3 && column == 2) {
            activity.lastPhotoView.setPhoto(helper, loadedImage, new RectF(0.0f, 0.0f, layoutParams.width, layoutParams.height), dstMargins);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, null);
        Logger.d("setupImageViews", "onLoadingFailed: null");
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        super.onLoadingCancelled(imageUri, view);
        Logger.d("setupImageViews", "onLoadingCancelled: " + imageUri);
    }
}
