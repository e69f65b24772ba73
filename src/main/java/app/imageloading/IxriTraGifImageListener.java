/*
 * Handles the image loader's callbacks for one photo slot on one page of the IxriTraGif activity.
 * On success it marks the slot in the activity's pageLoaded grid. It then passes the bitmap to the
 * activity's static layoutPhoto, together with that slot's rect, view, size row and cart item.
 * Failure and cancellation are only logged and passed to the superclass. The arrays are shared
 * with the activity and read at slotIndex, so each must have an entry for that slot.
 */
package app.imageloading;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.log.Logger;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraGifPCUActivity;
import com.zalrolix.views.CustomPhotoView;

public final class IxriTraGifImageListener extends ImageLoadListener {
    /**
     * frameIndex selects the page row in pageLoaded. slotIndex selects the element in each
     * per-slot array below.
     */
    public final IxriTraGifPCUActivity activity;
    public final int frameIndex;
    public final int slotIndex;
    public final MDCart.MDCartItem[] items;
    public final Rect[] rects;
    public final CustomPhotoView[] views;
    public final int[][] sizes;

    public IxriTraGifImageListener(IxriTraGifPCUActivity activity, int frameIndex, int slotIndex, MDCart.MDCartItem[] items,
                              Rect[] rects, CustomPhotoView[] views, int[][] sizes) {
        this.activity = activity;
        this.frameIndex = frameIndex;
        this.slotIndex = slotIndex;
        this.items = items;
        this.rects = rects;
        this.views = views;
        this.sizes = sizes;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        Logger.d("IxriTraGifPCUActivity", "onLoadingComplete: ");
        // The flag is set before layoutPhoto, so the slot counts as loaded even if layoutPhoto throws.
        this.activity.pageLoaded[this.frameIndex][this.slotIndex] = true;
        // The item is read outside the try, so a bad slotIndex throws from the callback itself
        // rather than being caught below.
        MDCart.MDCartItem item = this.items[this.slotIndex];

        try {
            // sizes holds the page's photoMargins rows, passed in by IxriTraGifLayoutListener.
            IxriTraGifPCUActivity.layoutPhoto(this.activity, loadedImage, this.rects[this.slotIndex], this.views[this.slotIndex], this.sizes[this.slotIndex], item);
        } catch (Exception e) {
            // A layout error is printed and swallowed, so the slot stays marked loaded with its
            // view not laid out.
            e.printStackTrace();
        }

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, null);
        Logger.d("IxriTraGifPCUActivity", "onLoadingFailed: ");
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        super.onLoadingCancelled(imageUri, view);
        Logger.d("IxriTraGifPCUActivity", "onLoadingCancelled: ");
    }
}
