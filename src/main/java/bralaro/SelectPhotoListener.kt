/*
 * Connects the photo picker's callbacks to the editor view and the cart. A selected photo's path
 * goes to the editor's preview. On add to cart, the upsell manager's current cart item becomes the
 * only cart item of the fragment's dynamic item, together with a photo entry that records the item
 * id and the editor's slot.
 */
package bralaro

import app.upsell4.UpsellManager
import app.cart.dynamic.DynamicItemManager
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SelectPhotoEditorView
import com.zalrolix.views.quadavik.PCUPhotoView

class SelectPhotoListener(
    val editorView: SelectPhotoEditorView,
    val fragment: DynamicFragment,
) : DynamicFragment.PhotoPickListener {
    /**
     * This callback and the next two have empty bodies, so load and set events from the photo view
     * do nothing.
     */
    override fun onPhotoSet(view: PCUPhotoView?) {}

    override fun onLoadFailed(view: PCUPhotoView?) {}

    override fun onLoadStarted(view: PCUPhotoView?) {}

    override fun onPhotoSelected(
        selectedPhoto: Photo,
        set: Album?,
        from: WDFaceResult?,
        class_name: String?
    ) {
        // The first non-null of the thumbnail, low-resolution and full paths is used, so a smaller
        // image is preferred when one exists.
        val path = selectedPhoto.thumbPath ?: selectedPhoto.lowResPath ?: selectedPhoto.path
        editorView.updatePreview(path)
    }

    override fun onAddToCart() {
        // With no current cart item, the dynamic item is left unchanged.
        val cartItem = UpsellManager.getInstance().getCurrentCartItem()
        if (cartItem != null) {
            val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId)
            // Clearing first means repeated calls do not add more cart items to the list.
            dynamicItem.cartItems.clear()
            val photo = GalnoVio()
            photo.photoId = cartItem.itemId
            photo.slot = editorView.slotName
            dynamicItem.putPhoto(photo)
            dynamicItem.addCartItem(cartItem)
        }
    }
}
