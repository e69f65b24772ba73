/*
 * Stores a validated server response as a ChatGPTMessage, then prunes the category, then re-emits
 * the original response so ChatRepository's chain continues with it.
 */
package app.chatgpt3

import app.chatgpt2.ChatGPTMessage
import app.chatgpt2.GetChatGPTMessageReq
import app.chatgpt4.ChatGPTMessageResponse
import io.reactivex.rxjava3.core.Observable
import java.util.Date

class ResponseSaver(private val request: GetChatGPTMessageReq) :
    (ChatGPTMessageResponse) -> Observable<ChatGPTMessageResponse> {
    override fun invoke(backendResponse: ChatGPTMessageResponse): Observable<ChatGPTMessageResponse> {
        // Saves the thread key, category, prompt and first magic message with the current time;
        // the text is empty when the list is null or empty, so the save does not fail on a missing
        // message.
        val saved = ChatRepository.database.saveMessage(
                    ChatGPTMessage(
                        backendResponse.threadKey,
                        request.categoryId,
                        request.prompt,
                        backendResponse.magicMessages?.firstOrNull() ?: "",
                        Date()
                    )
                ).toSingle(ReturnUnit())
        // Delete older messages
        return saved.flatMap(MessagesFetcher(request))
            .toObservable()
            .map(ReturnResponse(backendResponse))
    }
}
