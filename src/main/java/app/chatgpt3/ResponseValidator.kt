/*
 * Passes a successful response through unchanged; otherwise throws ChatGTPNetException with the
 * server message, so the surrounding Rx map fails the stream.
 */
package app.chatgpt3

import app.chatgpt4.ChatGPTMessageResponse
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.domain.repository.ChatGTPNetException

object ResponseValidator : (ChatGPTMessageResponse) -> ChatGPTMessageResponse {
    override fun invoke(response: ChatGPTMessageResponse) = response.apply {
        if (!isSuccess) throw ChatGTPNetException(message)
    }
}
