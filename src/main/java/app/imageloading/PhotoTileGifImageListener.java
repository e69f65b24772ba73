/*
 * Places one loaded tile photo on the PhotoTileGif activity's three-column grid and draws it. The
 * grid cell comes from frameSlots for this frame and view. Its position and square size come from
 * ptViewWidth, ptMargin, outerMargin and a top edge centered on centerPoint by outerSize. The tile
 * at frame 0, view 0, and a frame-3 tile in column 2, are also copied to the two hand photo views,
 * each with a hand overlay sized and offset from the tile. Each tile then sizes its slot's frame
 * image and draws the photo through an edit helper built for the tile size.
 */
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
        int slot = activity.frameSlots[this.frameIndex][this.viewIndex];
        // For example, slot 7 gives row 2, column 1. With ptViewWidth 200, ptMargin 10 and outerMargin
        // 20, the left margin is 230.
        int row = slot / 3;
        int column = slot % 3;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.view.getLayoutParams();
        float left = activity.outerMargin;
        layoutParams.leftMargin = DecimalUtils.mathRound2Int((activity.ptViewWidth + activity.ptMargin) * column + left);
        // The grid's top edge sits half of outerSize above centerPoint.y. For example,
        // centerPoint.y 800 and outerSize 640 give 480.
        float top = activity.centerPoint.y - activity.outerSize / 2.0f;
        layoutParams.topMargin = DecimalUtils.mathRound2Int((activity.ptViewWidth + activity.ptMargin) * row + top);
        // Tiles are square: both sides are ptViewWidth rounded to an int.
        layoutParams.width = DecimalUtils.mathRound2Int(activity.ptViewWidth);
        layoutParams.height = DecimalUtils.mathRound2Int(activity.ptViewWidth);
        this.view.setLayoutParams(layoutParams);
        Logger.d("IxriTraGifPCUActivity", "setupImageItem: frame index = " + this.frameIndex);
        if (this.frameIndex == 0 && this.viewIndex == 0) {
            // A new params object copies the tile's size and margins, so handPhotoFirst does not
            // share the tile's params.
            FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
            firstParams.width = layoutParams.width;
            firstParams.height = layoutParams.height;
            firstParams.leftMargin = layoutParams.leftMargin;
            firstParams.topMargin = layoutParams.topMargin;
            activity.handPhotoFirst.setLayoutParams(firstParams);
            Logger.d("IxriTraGifPCUActivity", "setupImageItem: frame index = 0");
            FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams) activity.handImageFirst.getLayoutParams();
            // Overlay offset and scale are fractions of ptViewWidth. For example, an offset width of 0.1 with a
            // 200 px tile puts the overlay 20 px left of the tile.
            overlayParams.leftMargin = DecimalUtils.mathRound2Int(layoutParams.leftMargin - activity.ptViewWidth * activity.handSize.width);
            overlayParams.topMargin = DecimalUtils.mathRound2Int(layoutParams.topMargin - activity.ptViewWidth * activity.handSize.height);
            // The overlay's size uses handSizeLarge, which is separate from the handSize used for
            // its offset.
            overlayParams.width = DecimalUtils.mathRound2Int(activity.ptViewWidth * activity.handSizeLarge.width);
            overlayParams.height = DecimalUtils.mathRound2Int(activity.ptViewWidth * activity.handSizeLarge.height);
            activity.handImageFirst.setLayoutParams(overlayParams);
            activity.handImageFirst.setImageResource(activity.handLeftRes);
        } else if (this.frameIndex == 3 && column == 2) {
            // This branch passes the tile's own params object rather than a copy, then tilts the
            // view one degree counter-clockwise.
            activity.handPhotoSecond.setLayoutParams(layoutParams);
            activity.handPhotoSecond.setRotation(-1.0f);
            FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams) activity.handImageSecond.getLayoutParams();
            // Unlike the first overlay, the offset uses iconSize, the size uses photoSizeLarge,
            // and gravity is set to top-left.
            overlayParams.leftMargin = DecimalUtils.mathRound2Int(layoutParams.leftMargin - activity.ptViewWidth * activity.iconSize.width);
            overlayParams.topMargin = DecimalUtils.mathRound2Int(layoutParams.topMargin - activity.ptViewWidth * activity.iconSize.height);
            overlayParams.width = DecimalUtils.mathRound2Int(activity.ptViewWidth * activity.photoSizeLarge.width);
            overlayParams.height = DecimalUtils.mathRound2Int(activity.ptViewWidth * activity.photoSizeLarge.height);
            overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
            activity.handImageSecond.setLayoutParams(overlayParams);
            activity.handImageSecond.setImageResource(activity.handRightRes);
        }
        // The frame image is picked by the grid slot number, the same value held in slot above.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) activity.frameImages[activity.frameSlots[this.frameIndex][this.viewIndex]].getLayoutParams();
        frameParams.width = DecimalUtils.mathRound2Int(activity.ptViewWidth * activity.photoSize.width);
        frameParams.height = DecimalUtils.mathRound2Int(activity.ptViewWidth * activity.photoSize.height);
        // Insets are fractions of the frame size, not the tile size. For example, photoSize.width 1.2
        // on a 200 px tile gives a 240 px frame, and defaultRect.left 0.05 shifts it 12 px left.
        frameParams.leftMargin = DecimalUtils.mathRound2Int(layoutParams.leftMargin - activity.defaultRect.left * frameParams.width);
        frameParams.topMargin = DecimalUtils.mathRound2Int(layoutParams.topMargin - activity.defaultRect.top * frameParams.height);
        activity.frameImages[activity.frameSlots[this.frameIndex][this.viewIndex]].setLayoutParams(frameParams);
        activity.frameImages[activity.frameSlots[this.frameIndex][this.viewIndex]].setScaleType(ImageView.ScaleType.FIT_XY);
        activity.frameImages[activity.frameSlots[this.frameIndex][this.viewIndex]].setImageResource(activity.tilesBgRes);

        // All eight margins stay zero for every tile.
        float[] dstMargins = new float[8];
        float width = layoutParams.width;
        float height = layoutParams.height;
        // View size and target size are both the tile's rounded size. The image size is the
        // bitmap's pixel size.
        MDPhotoEditHelper helper = this.item.createEditHelperDefault(new SizeF(width, height), new SizeF(width, height),
                new MDPhotoEditHelper.ImageSize(loadedImage.getWidth(), loadedImage.getHeight()));
        this.item.getCountKeys();
        // Only the first count key's filter is copied. With no keys or no meta, the helper's own
        // filter stays.
        if (this.item.getCountKeys().size() > 0) {
            MDPhotoEditHelper.MDImageMeta meta = this.item.getPhotoMeta(this.item.getCountKeys().get(0));
            if (meta != null) {
                helper.imageMeta.filterEffect = meta.filterEffect;
            }
        }
        // The source rect covers the whole tile in view pixels.
        this.view.setPhoto(helper, loadedImage, new RectF(0.0f, 0.0f, layoutParams.width, layoutParams.height), dstMargins);
        // The hand photos get the same helper, bitmap and rect, so they match their grid tile.
        if (this.frameIndex == 0 && this.viewIndex == 0) {
            activity.handPhotoFirst.setPhoto(helper, loadedImage, new RectF(0.0f, 0.0f, layoutParams.width, layoutParams.height), dstMargins);
        } else if (this.frameIndex == 3 && column == 2) {
            activity.handPhotoSecond.setPhoto(helper, loadedImage, new RectF(0.0f, 0.0f, layoutParams.width, layoutParams.height), dstMargins);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        // Failures and cancellations only log and pass to the superclass, so the tile keeps its
        // old layout.
        Logger.d("setupImageViews", "onLoadingFailed: " + failReason);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        super.onLoadingCancelled(imageUri, view);
        Logger.d("setupImageViews", "onLoadingCancelled: " + imageUri);
    }
}
