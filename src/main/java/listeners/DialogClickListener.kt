/*
 * Performs the confirm action of a dialog chosen by an integer code, so one listener class serves
 * several screens. Depending on the branch, the listener dismisses or cancels the dialog itself or
 * leaves that to the callee. The last branch ends the upsell flow. When isSupportedApp is false,
 * it syncs every cached item and hides the upsell activity. Otherwise it links a pending child
 * item if one is flagged, then goes to checkout.
 */
package listeners

import android.content.DialogInterface
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.screens.halfscreen.SinglePhotoSelectFragment
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment
import app.core3.AppState
import app.garlevel.GarleVelRouter
import nordevio.NordeVioCache
import app.upsell3.ProductJsonManager
import app.upload.ImageUploadManager

/**
 * type decides both the action and the class subItem is cast to. Any value outside 0 to 5 expects
 * a NordeVioFragment, and a mismatch throws ClassCastException.
 */
internal class DialogClickListener(
    val subItem: Any,
    val type: Int
) : DialogInterface.OnClickListener {

    override fun onClick(
        dialogInterface: DialogInterface,
        index: Int
    ) {
        when(type) {
            // Only dismisses the dialog; no cart data changes here.
            0 -> {
                (subItem as CartSummaryItem).apply {
                    dialogInterface.dismiss()
                }
            }
            1 -> {
                val key = (subItem as IxriTra).bookUuid
                // The book is deleted by its UUID before closeIxriTra is called.
                BookManager.instance.deleteBook(key)
                BookManager.instance.closeIxriTra()
            }
            2 -> {
                (subItem as PhotoEditFragment).apply {
                    onDialogConfirmed()
                    dialogInterface.cancel()
                }
            }
            3 -> {
                SelectPhotoMainFragment.handleDialogClick(
                    subItem as SelectPhotoMainFragment,
                    dialogInterface,
                    index
                )
            }
            4 -> {
                (subItem as SinglePhotoSelectFragment).apply {
                    AppState.getApplication().let {
                        // uploadTask must be set; the !! throws NullPointerException otherwise,
                        // before doneEnabled is set to false.
                        ImageUploadManager.addTask(it, uploadTask!!)
                    }
                    doneEnabled.value = false
                }
            }
            5 -> {
                val fragment = subItem as MaskFragment
                dialogInterface.dismiss()
                fragment.submitMaskDesign()
            }
            else -> {
                val fragment = subItem as NordeVioFragment
                dialogInterface.dismiss()
                ProductJsonManager.isSupportedApp().let {
                    if (!it) {
                        // Each cached item is synced before the activity is hidden.
                        for (i in NordeVioCache.getInstance().items) {
                            i.syncCartItems()
                        }
                        (fragment.activity as MDUpsellActivity).onHide()
                    } else {
                        // pendingItem is set from the cache entry for the fragment's templateId
                        // before linkChildIds and then resetRoot run.
                        if (ProductJsonManager.childLinkPending) {
                            ProductJsonManager.pendingItem = NordeVioCache.getInstance().getOrCreateItem(
                                fragment.templateId
                            )
                            ProductJsonManager.linkChildIds()
                            ProductJsonManager.resetRoot()
                        }
                        GarleVelRouter.garleVelCheckOut(fragment.activity as MDUpsellActivity, false)
                    }
                }
            }
        }
    }
}
