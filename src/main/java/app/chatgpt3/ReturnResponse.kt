/*
 * Ignores its Unit input and returns the response captured at construction.
 */
package app.chatgpt3

import app.chatgpt4.ChatGPTMessageResponse

class ReturnResponse(private val response: ChatGPTMessageResponse) :
    (Unit) -> ChatGPTMessageResponse {
    override fun invoke(unit: Unit) = response
}
