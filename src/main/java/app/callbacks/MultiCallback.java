/*
 * Handles an image change in a mask slot. The three fields are cast in order to the mask view, the
 * touched image and the slot name, so the constructor must receive them in that order. When the
 * image has a mask helper, its relative metadata is taken, the helper is reloaded from the slot's
 * cart item, the metadata is stored on the slot's photo, and the slot's resolution is checked.
 */
package app.callbacks;

import android.view.View;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskPhoto;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;
import com.zalrolix.views.ImageTouchView;

import java.util.ArrayList;

public final class MultiCallback implements ImageTouchView.ImageChangeListener {
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiCallback(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void imageChanged(View view) {
        McMaskView mcMaskView = (McMaskView) this.first;
        ImageTouchView imageTouchView = (ImageTouchView) this.second;
        String str = (String) this.third;
        int i2 = McMaskView.DEFAULT_INDEX;
        mcMaskView.getClass();
        MDPhotoEditHelper maskHelper = imageTouchView.getMaskHelper();
        // Without a helper nothing runs, not even the resolution check.
        if (maskHelper != null) {
            // This is computed before loadFromCartItem, so it reflects the helper's state before
            // the reload.
            MDPhotoEditHelper.MDImageMeta relativeMeta = maskHelper.computeRelativeMeta();
            ArrayList<MaskPhoto> arrayList = mcMaskView.maskItem.photos;
            // A null or empty photo list skips the reload and the metadata save, but the
            // resolution check still runs.
            if (arrayList != null && arrayList.size() > 0) {
                MDCart.MDCartItem cartItem = mcMaskView.maskItem.findCartItemBySlot(str);
                maskHelper.loadFromCartItem(cartItem);
                MaskPhoto maskPhoto = mcMaskView.maskItem.findPhotoBySlot(str);
                // The metadata is stored only when both the cart item and the photo for this slot
                // exist.
                if (cartItem != null && maskPhoto != null) {
                    maskPhoto.editMeta = relativeMeta;
                }
            }
            mcMaskView.checkSlotResolution(str, maskHelper);
        }
    }
}
