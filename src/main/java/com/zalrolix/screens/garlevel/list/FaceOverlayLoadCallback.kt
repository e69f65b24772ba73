/*
 * Lays out one photo slot of a list cell once its image loads and, after the last slot of a
 * dynamic product has loaded, requests the cell's overlay image. The slot is taken from the
 * template's extra items at index, and its geometry is scaled to the holder's item width. For
 * dynamic types, the bitmap goes to the photo view through an edit helper built from the cart
 * item. A counter array shared by reference across callbacks decides when the overlay request is
 * sent. That request is handled by PhotoUrlsImageLoadCallback.
 */
package com.zalrolix.screens.garlevel.list

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout

import app.imageloading2.DisplayOptions
import app.garlevel.GarleVelOverlayTemplate
import app.ui.LogStringHelpers
import app.upsell4.MDProductFactory
import app.upsell4.UpsellManager
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.views.CustomPhotoView

class FaceOverlayLoadCallback(
    private val adapter: GarleVelListActivity.GarleVelAdapter,
    private val template: GarleVelOverlayTemplate,
    private val index:Int,
    private val cartItem: MDCart.MDCartItem,
    val holder: GarleVelListActivity.GarleVelAdapter.BaseItemViewHolder,
    private val product: MDProductFactory.Product?,
    private val counter:IntArray,
    private val layout: PhotoLayoutData,
    val expectedUrl:String?): MDResourceHelper.ImageLoadCallback
{
    override fun onImageResult(imageUrl: String, iv: View, bitmap: Bitmap?) {
        val customPhotoView = iv as CustomPhotoView
        // A null bitmap changes nothing, so the progress bar stays visible and the view keeps its
        // previous layout.
        if (bitmap != null) {
            val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT)
            // If there is no slot at this index, the cell is also left untouched.
            val slot = template.extraItems.getOrNull(index) as PhotoLayoutData.LayoutSlot?
            if (slot != null) {
                // A cart item without a face takes the cached face result for this URL, if there
                // is one, before its edit helper is created below.
                if (cartItem.face == null) {
                    val f: WDFaceResult? = UpsellManager.getInstance().faceResults.get(imageUrl)
                    if (f != null) cartItem.applyFaceResult(f)
                }
                // For example, an item width of 300 over a slot width of 600 gives a scale of 0.5,
                // so a slot from left 100 to right 500 becomes 200 px wide with a 50 px left
                // margin.
                val scale = holder.itemWidth / slot.width
                lp.width = ((slot.right - slot.left) * scale).toInt()
                lp.height = ((slot.bottom - slot.top) * scale).toInt()
                lp.leftMargin = (slot.left * scale).toInt()
                lp.topMargin = (slot.top * scale).toInt()
                customPhotoView.layoutParams = lp

                // scale margins to the cell size
                val margins = FloatArray(slot.margins.size)
                for( s in slot.margins.indices)  margins[s] = slot.margins[s] * scale

                val w = lp.width.toFloat()
                val h = lp.height.toFloat()

                holder.progressBar.visibility = View.GONE
                customPhotoView.visibility = View.VISIBLE
                holder.overlayView.visibility = View.VISIBLE

                // if a dynamic item type, we need to create an edit helper and set it on the photo view
                val type = LogStringHelpers.getProductTypeName(template.flags)
                // Other types stop here, so they never add to the counter or trigger the overlay
                // load.
                if (type.startsWith("dynamic")) {
                    product?.sizeLabel
                    val editHelper: MDPhotoEditHelper = cartItem.createEditHelperDefault(SizeF(w, h), SizeF(w, h), MDPhotoEditHelper.ImageSize( bitmap.width, bitmap.height))
                    customPhotoView.setPhoto(editHelper, bitmap, RectF(0f, 0f, w, h), margins)
                    customPhotoView.invalidate()

                    // when all photos have been loaded, load the overlay image
                    if (++counter[0] == layout.slots!!.size) {
                        MDResourceHelper.getInstance()
                        MDResourceHelper.displayImage(template.originalImageUrl, null, null, template.drawableId, DisplayOptions(adapter.displayOptionsBuilder), PhotoUrlsImageLoadCallback(this))
                    }
                }
            }
        }
    }
}
