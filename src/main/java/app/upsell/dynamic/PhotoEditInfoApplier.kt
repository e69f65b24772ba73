/*
 * Puts a bitmap into an ImageTouchView and hands the view a MDPhotoEditHelper set up for it.
 * Canvas and photo size are the target width and height, and image size is the bitmap's own
 * pixels. Placement comes from the photo's saved edit meta, or from a face-centred default when
 * there is none.
 */
package app.upsell.dynamic

import android.graphics.Bitmap
import android.graphics.RectF
import android.widget.ImageView
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.common.MDCart
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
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
        val maskHelper = MDPhotoEditHelper()
        maskHelper.canvasSize = SizeF(width.toFloat(), height.toFloat())
        maskHelper.insets = RectF(0.0f, 0.0f, 0.0f, 0.0f)
        maskHelper.photoSize = SizeF(width.toFloat(), height.toFloat())
        val sizeText = String.format(Locale.getDefault(), "%dx%d", width, height)
        // The image size can differ from the target: a 2000x1500 bitmap shown at 400x300 gets a
        // 400x300 canvas with a 2000x1500 image.
        maskHelper.setImageSize(MDPhotoEditHelper.ImageSize(bitmap.width, bitmap.height))
        maskHelper.loadFromCartItem(cartItem)
        val imageMeta = photo.editMeta
        if (imageMeta != null) {
            maskHelper.applyMeta(imageMeta)
        } else {
            // No saved edit info: fall back to the default placement, centred on the face
            maskHelper.resetMeta()
            maskHelper.centerOnFace()
        }
        // Runs after every input is set, so the photo is kept inside the frame.
        maskHelper.clampToBounds()
        // MATRIX scale type makes the view draw through its image matrix instead of fitting the
        // bitmap itself.
        view.scaleType = ImageView.ScaleType.MATRIX
        view.setInitialMaskHelper(maskHelper)
    }
}
