/*
 * Sets a loaded bitmap on the TilesPCU activity's tile at index, along with the list item at that
 * index. If index is the last position and the list holds fewer items than tileCount, the same
 * bitmap and item fill each later tile. An index at or past the list size is ignored.
 */
package app.imageloading;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.ImageLoadListener;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUActivity;

import java.util.ArrayList;
import java.util.List;

public final class TilesImageListener extends ImageLoadListener {
    public final TilesPCUActivity activity;
    public final int index;
    public final List list;

    public TilesImageListener(TilesPCUActivity activity, int index, ArrayList list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        // Guards the get below. For example, index 3 on a 3-item list does nothing.
        if (this.index < this.list.size()) {
            MDCart.MDCartItem item = (MDCart.MDCartItem) this.list.get(this.index);
            TilesPCUActivity.setTileImage(this.activity, loadedImage, this.index, item);
            // Fill the remaining tiles with the last item
            if (this.index == this.list.size() - 1 && this.list.size() < this.activity.tileCount) {
                for (int i = this.index + 1; i < this.activity.tileCount; i++) {
                    TilesPCUActivity.setTileImage(this.activity, loadedImage, i, (MDCart.MDCartItem) this.list.get(this.index));
                }
            }
        }
    }
}
