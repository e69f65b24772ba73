/*
 * When an image load reports its result, redraws the activity's photo view from the stored cart
 * item and scale, together with the activity's current rotation, rect and offsets. The path, view
 * and bitmap from the load are not used, and nothing happens when the cart item is null.
 */
package app.preview2;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

public final class ImageReadyCallback implements MDResourceHelper.ImageLoadCallback {
    public final MDFullScreenImageActivity activity;
    public final MDCart.MDCartItem cartItem;
    public final float scale;

    public ImageReadyCallback(MDFullScreenImageActivity activity, MDCart.MDCartItem cartItem, float scale) {
        this.activity = activity;
        this.cartItem = cartItem;
        this.scale = scale;
    }

    @Override
    public final void onImageResult(String path, View view, final Bitmap bitmap) {
        if (cartItem != null) {
            // Rotation, rect, photo view and offsets are read from the activity at callback time,
            // so any change made while the image loaded is picked up.
            MDFullScreenImageActivity.loadPhotoIntoView(scale, activity.rotationAngle, activity.currentRect, cartItem, activity, activity.photoView, activity.offsets);
        }
    }
}
