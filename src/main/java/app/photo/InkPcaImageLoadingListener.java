/*
 * Fills an ink card PCA photo slot when the image for cart item index loads, by passing the bitmap
 * and item to MDInkPCAActivity.placeCartPhoto.
 */
package app.photo;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDInkPCAActivity;

import app.imageloading2.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public final class InkPcaImageLoadingListener extends ImageLoadListener {
    public final MDInkPCAActivity activity;
    public final List items;
    public final int index;

    public InkPcaImageLoadingListener(MDInkPCAActivity activity, ArrayList list, int index) {
        super();
        this.activity = activity;
        this.items = list;
        this.index = index;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
        super.onLoadingComplete(imageUri, view, loadedBitmap);
        MDInkPCAActivity activity = this.activity;
        // items is a raw List, so the element is cast and must be an MDCartItem.
        MDCart.MDCartItem item = (MDCart.MDCartItem) items.get(index);
        MDInkPCAActivity.placeCartPhoto(activity, loadedBitmap, index, item);
        // Fill the remaining slots with the last item's photo
        if (index == items.size() - 1 && items.size() < activity.photoCount) {
            for (int _temp = index + 1; _temp < activity.photoCount; _temp++) {
                MDInkPCAActivity.placeCartPhoto(activity, loadedBitmap, _temp, (MDCart.MDCartItem) items.get(index));
            }
        }
    }
}
