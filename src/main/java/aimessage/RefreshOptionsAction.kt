/*
 * Receives loaded messages plus an error it ignores, and refreshes the option list with all
 * messages, taking the first as current. It puts that message's prompt, if any, in the input, and
 * shows the soft keyboard only when showKeyboard is set and the list ends up empty.
 */
package aimessage

import app.chatgpt2.ChatGPTMessage
import app.display.ScreenUtils
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import kotlin.jvm.internal.Lambda

class RefreshOptionsAction(
    private val fragment: AIMessageFragment,
    private val showKeyboard: Boolean
) : Lambda<Unit>(2), Function2<List<*>?, Throwable?, Unit> {

    override operator fun invoke(messages: List<*>?, _err: Throwable?) {
        fragment.refreshTextOptionData(
            messages?.map { it as ChatGPTMessage? },
            messages?.getOrNull(0) as ChatGPTMessage?
        )
        val promptText = (messages?.getOrNull(0) as ChatGPTMessage?)?.prompt
        promptText?.let { fragment.inputEditText.setText(it) }

        if (showKeyboard && fragment.aiMessageTextOptionAdapter.itemCount == 0) {
            ScreenUtils.showSoftKeyboard(fragment.context, fragment.inputEditText)
        }
    }
}
