/*
 * Decides whether to warn about the chat result limit before fetching another message. The warning
 * is shown only when the flag is true and the "showChatGPTLimitDialog" preference is unset or
 * true, and its Yes button calls realGetMessage. Otherwise realGetMessage is called directly.
 */
package aimessage

import android.app.AlertDialog
import app.account.callbacks.DialogButtonListener
import app.core3.AppPreferences
import app.tips.TipState
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import kotlin.jvm.internal.Lambda

class ChatLimitDialogAction(
    private val fragment: AIMessageFragment
) : Lambda<Unit>(1), Function1<Boolean, Unit> {

    override operator fun invoke(p1: Boolean) {
        if (p1 && AppPreferences.instance()
                .getBoolean("showChatGPTLimitDialog", true)
        ) {
            // Falls back to 10 when no tip helper is set; the count fills the placeholder in the
            // limit message.
            val max = TipState.tipHelper?.maxResultsCount ?: 10
            AlertDialog.Builder(fragment.activity).apply {
                setTitle("")
                setMessage(
                    fragment.resources.getString(
                        R.string.chatgpt_category_exceeds_limit,
                        max
                    )
                )
                setPositiveButton(
                    fragment.resources.getString(R.string.cancel),
                    DialogButtonListener(7)
                )
                setNegativeButton(
                    fragment.resources.getString(R.string.TXT_YES),
                    { _, _ -> fragment.realGetMessage() }
                )
                show().setCanceledOnTouchOutside(true)
                // The preference is cleared as soon as the dialog is shown, so later calls skip
                // the dialog and go straight to realGetMessage.
                AppPreferences.instance()
                    .putBoolean("showChatGPTLimitDialog", false)
            }
        } else {
            fragment.realGetMessage()
        }
    }
}
