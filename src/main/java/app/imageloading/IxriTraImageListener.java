/*
 * When a bitmap loads, binds it and the list item at index to that slot of the IxriTra activity
 * through bindPhotoToSlot. If this is the last item and the list is shorter than photoCount, the
 * same bitmap and item also fill each later slot. Any exception, including a bad index or cast, is
 * dropped silently.
 */
package app.imageloading;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.ImageLoadListener;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraPCUActivity;

import java.util.List;

public final class IxriTraImageListener extends ImageLoadListener {
    public final IxriTraPCUActivity activity;
    public final List list;
    public final int index;

    public IxriTraImageListener(IxriTraPCUActivity activity, List list, int index) {
        this.activity = activity;
        this.list = list;
        this.index = index;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);

        try {
            MDCart.MDCartItem item = (MDCart.MDCartItem) this.list.get(this.index);
            IxriTraPCUActivity.bindPhotoToSlot(this.activity, loadedImage, this.index, item);
            // Fill the remaining slots with the last item
            if (this.index == this.list.size() - 1 && this.list.size() < this.activity.photoCount) {
                // For example, with 2 items and photoCount 4, the listener for index 1 also binds
                // slots 2 and 3.
                for (int i = this.index + 1; i < this.activity.photoCount; i++) {
                    IxriTraPCUActivity.bindPhotoToSlot(this.activity, loadedImage, i, (MDCart.MDCartItem) this.list.get(this.index));
                }
            }
        } catch (Exception ignored) {}
    }
}
