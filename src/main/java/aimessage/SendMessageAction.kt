/*
 * Takes a message and its list index, runs ChatRepository.database.insertMessageId(message)
 * through async, and on success hands the index to DeleteMessageObserver, which removes that item
 * from the list.
 */
package aimessage

import app.chatgpt2.ChatGPTMessage
import app.chatgpt3.ChatRepository
import app.chatgpt3.async
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import kotlin.jvm.internal.Lambda

class SendMessageAction(
    private val fragment: AIMessageFragment
) : Lambda<Unit>(2), Function2<ChatGPTMessage, Int, Unit> {

    override operator fun invoke(message: ChatGPTMessage, index: Int) {
        async(ChatRepository.database.insertMessageId(message))
            .subscribe(DeleteMessageObserver(
                fragment = fragment,
                position = index
            ))
    }
}
