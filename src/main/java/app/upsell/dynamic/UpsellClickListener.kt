/*
 * One click listener serves three screens, and kind decides how the untyped owner, target and
 * container are cast and used; a pairing that does not match the kind throws ClassCastException
 * when clicked. Kind 0 restyles a style panel's buttons around the clicked text view. Kind 1 opens
 * the journal fragment's photo picker for a journal view. Any other kind selects a background item
 * in a sheet list, records the previous background, tells the sheet's listener and redraws the
 * list.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.background.BackgroundManager
import app.cart.dynamic.DynamicItemManager
import app.upsell4.MDProductFactory
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.SelectBackgroundSheetFragment

class UpsellClickListener : View.OnClickListener {
    val kind: Int
    val owner: Any
    val target: Any
    val container: Any

    /**
     * Expected types: kind 0 takes a ToggleOrPickerField, an AppCompatTextView and a LinearLayout;
     * kind 1 takes a JournalFragmentListener and a JournalView as container and does not use
     * target; any other kind takes a BackgroundAdapter, a BackgroundItem and a
     * SelectBackgroundSheetFragment.
     */
    constructor(kind: Int, owner: Any, target: Any, container: Any) {
        this.kind = kind
        this.owner = owner
        this.target = target
        this.container = container
    }

    override fun onClick(v: View) {
        when (kind) {
            0 -> { // kind=0
                val owner = owner as ToggleOrPickerField
                val view = target as AppCompatTextView
                val stylePanel = container as LinearLayout
                val item = DynamicItemManager.getInstance().getItem(owner.fragment.templateId)
                // Restyles only when the tag differs from the item's layoutId, then stores the
                // item's layout id in the tag.
                if (null == view.tag || view.tag != item.layoutId) {
                    view.tag = item.layoutId
                    ToggleOrPickerField.styleButtons(stylePanel, view)
                }
            }

            1 -> { // kind=1
                val owner = owner as JournalFragment.JournalFragmentListener
                val view = container as JournalView
                owner.journalFragment.showPhotoPickerForLayout(
                    owner.journalFragment.activity,
                    owner.journalFragment.pickerMode,
                    view,
                    owner.journalFragment.templateId,
                    "", owner.journalFragment.viewListener
                )
            }

            else -> {
                val owner = owner as SelectBackgroundSheetFragment.BackgroundAdapter
                val expandableBackground = target as MDProductFactory.Product.BackgroundItem
                val activity = container as SelectBackgroundSheetFragment
                // All items are cleared first, so the clicked item ends up the only selected one.
                for (bgt in owner.mList) bgt.selected = false
                expandableBackground.selected = true
                // The current background must be saved as previous before selectBackground
                // replaces it.
                BackgroundManager.getInstance().previousBackground = BackgroundManager.getInstance().currentBackground
                BackgroundManager.getInstance()
                    .selectBackground(expandableBackground)
                activity.listener?.onBackgroundSelected(expandableBackground)
                // The whole list is redrawn, so the old selection loses its highlight as well.
                owner.notifyDataSetChanged()
            }
        }
    }
}
