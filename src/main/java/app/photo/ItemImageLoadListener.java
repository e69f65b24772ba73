/*
 * Places each loaded cart photo into its slot on an MDPBEmailAndPOActivity, with one listener per
 * cart item position. The shared items list and the activity's photoCount decide when the last
 * image is repeated into the remaining slots.
 */
package app.photo;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDPBEmailAndPOActivity;

import app.imageloading2.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public final class ItemImageLoadListener extends ImageLoadListener {

    public final MDPBEmailAndPOActivity activity;
    public final List items;
    public final int position;

    public ItemImageLoadListener(MDPBEmailAndPOActivity activity, ArrayList list, int position) {
        this.activity = activity;
        this.items = list;
        this.position = position;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        MDCart.MDCartItem item = (MDCart.MDCartItem) items.get(this.position);
        MDPBEmailAndPOActivity.placeCartPhoto(this.activity, loadedImage, this.position, item);
        // 最后一张加载完成且数量不足时，用同一张图片补满剩余位置
        if (this.position == items.size() - 1 && items.size() < this.activity.photoCount) {
            for (int i = this.position + 1; i < this.activity.photoCount; i++) {
                MDPBEmailAndPOActivity.placeCartPhoto(this.activity, loadedImage, i, (MDCart.MDCartItem) items.get(this.position));
            }
        }
    }
}
