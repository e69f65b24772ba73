/*
 * Waits for a slot's photo to finish loading, then passes the bitmap to PhotoEditInfoApplier with
 * the slot's pixel size, cart item and photo model so the edit info is applied to the target view.
 * Start and failure events do nothing.
 */
package app.upsell.dynamic

import android.graphics.Bitmap
import android.view.View
import com.zalrolix.common.MDCart
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio
import com.zalrolix.views.ImageTouchView
import app.imageloading2.FailReason
import app.imageloading2.ImageLoadingListener

class PhotoLoadCallback(val targetWidth: Int, val targetHeight: Int, val cartItem: MDCart.MDCartItem, val galnoVio: GalnoVio, val targetView: ImageTouchView) : ImageLoadingListener {
    override fun onLoadingStarted(imageUri: String?, view: View?) {

    }

    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {

    }

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        // A null bitmap leaves the view as it is and skips applying edit info.
        loadedImage ?: return
        PhotoEditInfoApplier.setImageWithEditInfo(targetView, loadedImage, targetWidth, targetHeight, cartItem, galnoVio)
    }

}
