/*
 * Receives the result of a thumbnail load and passes the bitmap, together with the stored cart
 * item, layout params and photo, to TilesPCUPreviewAdapter.applyPhotoEdit. That method crops the
 * bitmap and shows it in the photo view.
 */
package app.imageloading

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout

import app.imageloading2.ImageLoadListener

import com.zalrolix.common.MDCart
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio
import com.zalrolix.views.CustomPhotoView

class PhotoLoadCallback(
    private val adapter: TilesPCUPreviewAdapter,
    private val cartItem: MDCart.MDCartItem?,
    private val params: FrameLayout.LayoutParams,
    private val photo: GalnoVio?,
    private val photoView: CustomPhotoView
) : ImageLoadListener() {
    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        super.onLoadingComplete(imageUri, view, loadedImage)
        // When no bitmap arrives, the photo view is left as it was.
        if (loadedImage != null) {
            TilesPCUPreviewAdapter.applyPhotoEdit(
                cartItem,
                loadedImage,
                params,
                photo,
                photoView
            )
        }
    }
}
