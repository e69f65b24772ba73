/*
 * Runs one of several click actions, chosen by `type`, against `target`. Each branch casts
 * `target` to the class that branch expects, so a mismatched pair throws `ClassCastException` on
 * click. Any `type` outside 0 to 5, including negatives, falls into the last branch.
 */
package bralaro

import account.EnumLabelUtils
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.cart.dynamic.DynamicItemManager
import app.context.StringResources
import app.designer.AppSettings
import app.garlevel.clicks.MultiEventHandler
import app.upsell.dynamic.DynamicCellFactory
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetTextPickerContent
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.LongTitleCheckBoxView
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.views.SizeAndCountPickerDialog
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity

// Shared click listener; the type selects which target and action are used.
class ClickHandler(
    val target: Any,
    val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            // With no selection, the picker reports a dismiss; with one, it passes the selected
            // position and option to `onDeselect`, if that callback is set.
            0 -> {
                val it = target as BottomSheetTextPickerContent
                val position = it.selectPosition
                if (position == null) {
                    it.selectListener?.onDismiss?.invoke()
                } else {
                    val onDeselect = it.selectListener?.onDeselect
                    if (onDeselect != null) {
                        // The `!!` assertions throw if the adapter has no items list or the
                        // selected entry is null.
                        val option = it.adapter.items!![it.selectPosition!!]!!
                        onDeselect(position, option)
                    }
                }
            }
            // The message is set and the dialog made non-cancelable before `show()`, so the user
            // must answer it explicitly.
            1 -> {
                val it = target as LongTitleCheckBoxView.CheckBoxParam
                val style = it.style
                if (style != null) {
                    style.message = it.description
                    style.setCancelable(false)
                    style.show()
                }
            }
            2 -> {
                val it = target as DynamicCellFactory
                // The fragment's template id finds the item, and the item's own template and
                // layout ids then find the text template; edit preparation runs only when that
                // template exists.
                val item = DynamicItemManager.getInstance().getItem(it.fragment.templateId)
                val text = AppSettings.getInstance().findTemplate(item.templateId, item.layoutId)
                if (text != null) {
                    // Passes the first text slot's name, or null when the template has no slots.
                    it.fragment.upsellActivity.prepareEditText(0, it.fragment.templateId, text.textSlots.firstOrNull()?.name)
                }
            }
            3 -> {
                val it = target as JournalFragment
                // Switches the pager to its second page.
                it.viewPager.currentItem = 1
            }
            4 -> {
                val it = target as MaskViewPagerFragment
                val resourceString: String = StringResources.getString(R.string.TXT_NO_THANKS)
                // Exits only when the current no-thanks label matches the localized "no thanks"
                // resource text.
                if (EnumLabelUtils.textEquals(it.noThanksText, resourceString)) {
                    it.onExitRequested()
                }
            }
            5 -> {
                val it = target as DrariNoFragment
                val dialog = SizeAndCountPickerDialog()
                // Event code 7 tells the shared handler that this picker's result applies to the
                // fragment.
                dialog.listener = MultiEventHandler(it, 7)
                val bundle = Bundle()
                // The dialog reads these arguments: the current quantity and the picker mode
                // "count".
                bundle.putInt("count", it.quantity)
                bundle.putString("type", "count")
                dialog.arguments = bundle
                dialog.title = StringResources.getString(R.string.TXT_UPSELL_QUANTITY)
                dialog.show(it.childFragmentManager, "SizeAndCountPickerDialog")
            }
            else -> {
                val it = target as YubiKeyPromptActivity
                // Opens the platform NFC settings screen.
                it.startActivity(Intent("android.settings.NFC_SETTINGS"))
            }
        }
    }
}
