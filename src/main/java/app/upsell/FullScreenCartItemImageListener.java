/*
 * This image-load callback serves the full-screen page. When an image result arrives, it lays out
 * the cart item image again. It uses the scale captured at construction, plus the activity's
 * current rotation, crop rect, photo view and offsets. The loaded view and bitmap arguments are
 * not used.
 */
package app.upsell;

import android.graphics.Bitmap;
import android.view.View;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.zalrolix.common.MDResourceHelper;

public final class FullScreenCartItemImageListener implements MDResourceHelper.ImageLoadCallback {
    public final FPFullScreenImageActivity activity;
    public final Cart.CartItem cartItem;
    public final float scale;

    public FullScreenCartItemImageListener(FPFullScreenImageActivity activity, Cart.CartItem cartItem, float scale) {
        this.activity = activity;
        this.cartItem = cartItem;
        this.scale = scale;
    }

    @Override
    public final void onImageResult(String s, View view, Bitmap bitmap) {
        Cart.CartItem cartItem = this.cartItem;
        // Without a cart item there is nothing to lay out, so the result is ignored.
        if (cartItem != null) {
            FPFullScreenImageActivity.loadCartItemImage(scale, activity.getRotation(), activity.cropRect, cartItem, activity.photoView, activity, activity.offsets);
        }
    }
}
