package app.upsell.dynamic

import android.graphics.Bitmap
import android.graphics.RectF
import android.widget.ImageView
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.common.MDCart
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.MaskHelper
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio
import com.zalrolix.views.ImageTouchView
import java.util.Locale

object PhotoEditInfoApplier {
    fun setImageWithEditInfo(
        view: ImageTouchView,
        bitmap: Bitmap,
        width: Int,
        height: Int,
        cartItem: MDCart.MDCartItem,
        photo: GalnoVio
    ) {
        view.setImageBitmap(bitmap)
        val maskHelper = MaskHelper()
        // Frame and view share the target size with zero margins, so the mask covers the whole
        // view.
        maskHelper.frameSize = SizeF(width.toFloat(), height.toFloat())
        maskHelper.margins = RectF(0.0f, 0.0f, 0.0f, 0.0f)
        maskHelper.viewSize = SizeF(width.toFloat(), height.toFloat())
        val sizeText = String.format(Locale.getDefault(), "%dx%d", width, height)
        maskHelper.setImageSize(MDPhotoEditHelper.ImageSize(bitmap.width, bitmap.height))
        maskHelper.setCartItem(cartItem)
        val imageMeta = photo.imageMeta
        // Saved edit info wins. Otherwise default crop is applied before default position.
        if (imageMeta != null) {
            maskHelper.applyImageMeta(imageMeta)
        } else {
            // No saved edit info: fall back to the default placement
            maskHelper.applyDefaultCrop()
            maskHelper.applyDefaultPosition()
        }
        // Runs after every input is set, so the result reflects all of them.
        maskHelper.update()
        // With MATRIX the view draws through its image matrix instead of scaling the bitmap
        // itself.
        view.scaleType = ImageView.ScaleType.MATRIX
        view.setInitialMaskHelper(maskHelper)
    }
}
