/*
 * Fills a gift PCA photo slot when the image for cart item index loads, by passing the bitmap and
 * item to MDGiftPCAActivity.fillPhotoSlot.
 */
package app.photo;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDGiftPCAActivity;

import app.imageloading2.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public final class GiftPcaImageLoadingListener extends ImageLoadListener {
    public final MDGiftPCAActivity activity;
    public final List items;
    public final int index;

    public GiftPcaImageLoadingListener(MDGiftPCAActivity activity, ArrayList list, int index) {
        super();
        this.activity = activity;
        this.items = list;
        this.index = index;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
        super.onLoadingComplete(imageUri, view, loadedBitmap);
        MDGiftPCAActivity activity = this.activity;
        // items is a raw List, so each element is cast and must be an MDCartItem.
        MDCart.MDCartItem item = (MDCart.MDCartItem) this.items.get(this.index);
        MDGiftPCAActivity.fillPhotoSlot(activity, loadedBitmap, this.index, item);
        // Fill the remaining slots with the last item's photo
        if (this.index == items.size() - 1 && items.size() < this.activity.photoCount) {
            for (int _temp = this.index + 1; _temp < this.activity.photoCount; _temp++) {
                MDGiftPCAActivity.fillPhotoSlot(this.activity, loadedBitmap, _temp, (MDCart.MDCartItem) this.items.get(this.index));
            }
        }
    }
}
