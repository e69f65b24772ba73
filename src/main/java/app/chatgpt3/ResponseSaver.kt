package app.chatgpt3

import app.chatgpt2.ChatGPTMessage
import app.chatgpt2.GetChatGPTMessageReq
import app.chatgpt4.ChatGPTMessageResponse
import fq.m_2
import java.util.Date

class ResponseSaver(private val request: GetChatGPTMessageReq) :
    (ChatGPTMessageResponse) -> m_2<ChatGPTMessageResponse> {
    /**
     * Stores only the first magic message, or an empty string when there is none, stamped with the
     * current time; the backend response itself is emitted unchanged.
     */
    override fun invoke(backendResponse: ChatGPTMessageResponse): m_2<ChatGPTMessageResponse> {
        val saved = cr.a_2.onAssembly(
            oq.f_2(
                ChatRepository.database.saveMessage(
                    ChatGPTMessage(
                        backendResponse.threadKey,
                        request.categoryId,
                        request.prompt,
                        backendResponse.magicMessages?.firstOrNull() ?: "",
                        Date()
                    )
                ),
                SaveCompletedProvider()
            )
        )
        // Delete older messages
        return cr.a_2.onAssembly(tq.c_2(saved, MessagesFetcher(request)))
            .d()
            .map(ReturnResponse(backendResponse))
    }
}
