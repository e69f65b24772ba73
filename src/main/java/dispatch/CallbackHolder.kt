package dispatch

import app.core3.LocaleHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart
import com.zalrolix.views.SizeAndCountPickerDialog

/**
 * The count picker's listener of the stamp personalize screen (kind 23): the chosen count goes to
 * the card item of the selected template and to the quantity label.
 */
class CallbackHolder(val target: Any, val kind: Int) : SizeAndCountPickerDialog.SelectionListener {
    override fun onCountAndSizeSelected(count: Int, size: String?) {
        val fragment = target as MDSelfInkPersonalizeFragment
        MDSelfSelbeDexCart.getInstance().getCardItem(fragment.selectedTemplateId)?.setQuantity(count)
        // The plural string is used above 1, as the screen itself does.
        fragment.quantityText.text = String.format(LocaleHelper.getString(if (count > 1) R.string.TXT_STAMP_S else R.string.TXT_STAMP), count)
    }
}
