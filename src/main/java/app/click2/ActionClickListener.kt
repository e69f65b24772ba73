/*
 * Routes a click to one of five behaviours chosen by `mode`, casting the two stored references to
 * the types that behaviour expects. Mode 0 fixes the print quantity of the current book at one and
 * moves from the page preview to the gift mailer dialog. Mode 1 removes the tutorial overlay, mode
 * 2 passes a gallery item to a callback, and mode 3 opens an image preview from a banner URL.
 * Every other mode applies a colour button choice to a mask fragment and its model.
 */
package app.click2

import android.view.View
import android.widget.FrameLayout
import app.gallery6.GalleryItem
import app.layout3.ScreenConfig
import app.template.BackgroundOption
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity
import com.zalrolix.calendar.workflow.pages.designphotobook.PagePreviewDialog
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SelectPhotoEditorView
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton
import bralaro.ImagePreviewDialog

/**
 * What `first` and `second` mean depends entirely on `mode`. A wrong pairing fails only when the
 * view is clicked, as a cast exception, not at construction.
 */
class ActionClickListener(
    val mode: Int,
    val first: Any?,
    val second: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val activity = first as CALDesignIxriTraActivity
                val dialog = second as PagePreviewDialog
                // `currentBook!!` throws if no book is selected, and the dialog then stays open.
                // The quantity is always 1 here, whereas the picker path in MultiClickListener
                // uses `value + 1`.
                BookManager.instance.currentBook!!.printQuantity = 1
                dialog.dismiss()
                activity.showGiftMailerDialog()
                return
            }
            1 -> {
                val fragment = first as PhotoEditFragment
                val controls = second as FrameLayout
                // If the overlay is not a child of `controls`, nothing is removed.
                controls.removeView(fragment.tutorialOverlay)
                return
            }
            2 -> {
                // The type arguments are erased at runtime, so this cast checks only that `first`
                // is a `Function1`.
                val handler = first as Function1<GalleryItem, Unit>
                val item = second as GalleryItem
                handler.invoke(item)
                return
            }
            3 -> {
                val banner = first as ScreenConfig.BannerConfig?
                val host = second as SelectPhotoEditorView
                // A null banner or a null `addition` makes `url` null, and `isNullOrEmpty` then
                // skips both the null case and the empty-string case.
                val url = banner?.addition?.optString("info_po_url")
                if (!url.isNullOrEmpty()) {
                    ImagePreviewDialog(host.context, url).show()
                }
                return
            }
            else -> {
                val fragment = first as MaskFragment
                val model = second as MaskItem
                // Any failure inside this block is caught and printed, including a wrong view
                // type, a missing tag or a cast error. Steps that already ran, such as the
                // selection changes, are not undone.
                try {
                    val custom = v as WDCircleColorButton
                    custom.isSelected = true
                    for (button in fragment.colorButtons) {
                        // This is an identity comparison, so only the clicked instance keeps its
                        // selection. For buttons [A, B, C] and a click on B, A and C are
                        // deselected.
                        if (v !== button) {
                            (button as WDCircleColorButton).isSelected = false
                        }
                    }
                    val action = v.tag as BackgroundOption?
                    val position = fragment.colorButtons.indexOf(custom)
                    // Only the first button marks the model not ready. `indexOf` returns -1 for a
                    // button that is not in the list, so such a button counts as ready.
                    if (position == 0) {
                        model.ready = false
                    } else {
                        model.ready = true
                    }
                    // A null tag throws here, after the selection has already changed, and the
                    // catch below handles it.
                    model.color = action!!.color
                    model.backgroundOption = action
                    // The mask view is rebound with its current type and template, so the new
                    // colour and option are drawn.
                    fragment.maskView.bindTemplate(
                        fragment.maskView.getMaskType(),
                        model,
                        fragment.maskView.getMaskTemplate()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }
        }
    }
}
