/*
 * Handles clicks that need three references, in three modes; here `mode` is the last constructor
 * argument. Mode 0 sets the print quantity from the picker's value, then moves from the preview to
 * the gift mailer dialog. Mode 1 opens the single-choice photo picker for the fragment's template
 * and slot, and first launches a lifecycle-bound coroutine when the banner has a select-photo URL.
 * Any other mode tags the toggle with the dynamic item's layout id and restyles the buttons in its
 * container.
 */
package app.click2

import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity
import com.zalrolix.calendar.workflow.pages.designphotobook.CalQuantityPickerView
import com.zalrolix.calendar.workflow.pages.designphotobook.PagePreviewDialog
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SelectPhotoEditorView
import app.cart.dynamic.DynamicItemManager
import app.layout3.ScreenConfig
import app.upsell.dynamic.ToggleOrPickerField
import bralaro.awaitSelectPhotoShow
import bralaro.SelectPhotoListener
import kotlinx.coroutines.launch

/**
 * `third` is typed as `KeyEvent.Callback`, which both views and dialogs implement, so it can hold
 * either a dialog or a view.
 */
class MultiClickListener(
    val first: Any,
    val second: Any?,
    val third: KeyEvent.Callback,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val activity = first as CALDesignIxriTraActivity
                val selector = second as CalQuantityPickerView
                val dialog = third as PagePreviewDialog
                // The picker value is offset by one, so value 0 gives quantity 1 and value 4 gives
                // 5.
                val printQty = selector.value + 1
                BookManager.instance.currentBook!!.printQuantity = printQty
                dialog.dismiss()
                activity.showGiftMailerDialog()
                return
            }
            1 -> {
                val fragment = first as DynamicFragment
                val banner = second as ScreenConfig.BannerConfig?
                val host = third as SelectPhotoEditorView
                // Nothing happens in this mode when `quadaVik` is null.
                if (fragment.quadaVik != null) {
                    val url = banner?.addition?.optString("select_photo_po_url")
                    // Only a null URL skips the launch; an empty string still starts it.
                    if (url != null) {
                        // When the host has no view-tree lifecycle owner, the scope is null and no
                        // coroutine starts. A `lifecycleScope` coroutine is cancelled when the
                        // owner is destroyed.
                        val scope = host.findViewTreeLifecycleOwner()?.lifecycleScope
                        scope?.launch { awaitSelectPhotoShow(url, host) }
                    }
                    // The picker opens right away, without waiting for the launched coroutine.
                    // Results reach `SelectPhotoListener`, which is built with the host and the
                    // fragment.
                    fragment.showPhotoPickerForPcu(
                        fragment.requireActivity(),
                        SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE,
                        false,
                        fragment.quadaVik,
                        fragment.templateId,
                        host.slotName,
                        SelectPhotoListener(host, fragment)
                    )
                }
                return
            }
            else -> {
                val helper = first as ToggleOrPickerField
                val toggle = second as AppCompatTextView
                val container = third as LinearLayout
                val dynItem = DynamicItemManager.getInstance().getItem(helper.fragment.templateId)
                // Restyling happens only when the toggle has no tag or its tag differs from the
                // item's layoutId; the toggle then takes the item's layoutId as its tag.
                if (toggle.tag == null || toggle.tag != dynItem.layoutId) {
                    toggle.tag = dynItem.layoutId
                    // Clicking again with an unchanged layout id skips the restyle.
                    ToggleOrPickerField.styleButtons(container, toggle)
                }
                return
            }
        }
    }
}
