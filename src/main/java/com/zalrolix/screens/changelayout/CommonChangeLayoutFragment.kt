package com.zalrolix.screens.changelayout

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.designer.AppSettings
import app.display.ScreenUtils
import app.layout3.LayoutTemplate
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio

/**
 * Change layout: the pager shows the layouts of the item's template (by sort order, starting at
 * the item's layout); a picked photo fills the first empty photo slot of the layout shown. Done
 * gives the item the layout shown.
 */
class CommonChangeLayoutFragment : BaseChangeLayoutFragment<LayoutTemplate, CommonChangeLayoutFragment.LayoutHolder>() {

    class LayoutHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    private var positioned = false

    override fun getPreviewItems(): List<LayoutTemplate> {
        val layouts = AppSettings.getInstance().getPage(item.templateId)?.layouts ?: return emptyList()
        return layouts.sortedWith(ItemIndexComparator<LayoutTemplate>())
    }

    override fun getPreviewHalfWidth(item: LayoutTemplate): Int = ScreenUtils.getScreenWidth(requireContext()) * 2 / 5

    override fun createPreviewHolder(parent: ViewGroup): LayoutHolder {
        val imageView = ImageView(parent.context)
        val width = ScreenUtils.getScreenWidth(parent.context) * 4 / 5
        val params = RecyclerView.LayoutParams(width, width)
        params.leftMargin = getPreviewSpacing() / 2
        params.rightMargin = getPreviewSpacing() / 2
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        return LayoutHolder(imageView)
    }

    override fun bindPreviewHolder(holder: LayoutHolder, item: LayoutTemplate) {
        MDResourceHelper.getInstance().loadImage(item.thumbnail, holder.imageView, null)
    }

    override fun onStart() {
        super.onStart()
        // The pager opens at the item's own layout.
        if (!positioned) {
            positioned = true
            val index = preview.getData().indexOfFirst { it.layoutId == arguments?.getString("layoutId") }
            if (index >= 0) {
                preview.currentPosition = index
                preview.currentIndex = index
            }
        }
    }

    override fun onPhotoPicked(photo: Photo, album: Album?) {
        val layout = preview.getData().getOrNull(preview.currentIndex) ?: return
        val dynamicItem = item
        val emptySlot = layout.photoSlots.firstOrNull { dynamicItem.findPhotoBySlot(it.name) == null } ?: return
        val cartItem = MDBaseUpsellFragment.addPhotoToCart(null, photo, emptySlot.name)
        val galnoVio = GalnoVio()
        galnoVio.photoId = cartItem.itemId
        galnoVio.slot = emptySlot.name
        dynamicItem.putPhoto(galnoVio)
        dynamicItem.addCartItem(cartItem)
    }

    /**
     * The item takes the layout shown. Photos of slots the layout lacks are dropped, and the
     * item's photos no slot uses any more fill its empty slots in order.
     */
    override fun buildResult(): Intent? {
        val layout = preview.getData().getOrNull(preview.currentIndex) ?: return null
        val dynamicItem = item
        dynamicItem.layoutId = layout.layoutId
        val slotNames = layout.photoSlots.map { it.name }
        dynamicItem.photos.removeAll { it.slot !in slotNames }
        val unused = dynamicItem.cartItems.filter(UnusedCartItemFilter(dynamicItem)).iterator()
        for (slot in layout.photoSlots) {
            if (!unused.hasNext()) {
                break
            }
            if (NullPhotoFilter(dynamicItem.findPhotoBySlot(slot.name))) {
                val galnoVio = GalnoVio()
                galnoVio.photoId = unused.next().itemId
                galnoVio.slot = slot.name
                dynamicItem.putPhoto(galnoVio)
            }
        }
        return Intent().putExtra("layoutId", layout.layoutId)
    }
}
