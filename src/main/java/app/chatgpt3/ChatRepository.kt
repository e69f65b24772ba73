package app.chatgpt3

import android.annotation.SuppressLint
import apiclient.ApiClient
import app.chatgpt.ChatGPTMessageDao
import app.chatgpt2.ChatGPTMessage
import app.chatgpt2.GetChatGPTMessageReq
import app.chatgpt4.ChatGPTMessageResponse
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase

object ChatRepository {
    /**
     * Fetched once, on first access to this object, and shared by every caller.
     */
    @JvmField val database: ChatGPTMessageDao = ChatGPTMessageDatabase.instance.getMessageDao()

    /**
     * The returned subscription is deliberately discarded, hence the suppression.
     */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun warmUp() {
        // Runs one query on the DAO and ignores the result
        database.getAllMessages().async().subscribe()
    }

    /** The newest [limit] stored messages of the category, newest first. */
    @JvmStatic
    fun getListChanges(limit: Int, categoryId: String): Single<List<ChatGPTMessage>> =
        database.getMessagesPage(limit, categoryId)

    /**
     * Asks the server for a message for the prompt (at most maxLength characters), stores it for
     * the request's category and emits the response on the main thread; an unsuccessful answer
     * fails with its message.
     */
    @JvmStatic
    fun getChatGPTMessage(request: GetChatGPTMessageReq): Observable<ChatGPTMessageResponse> =
        ApiClient.getService(FPApiStores::class.java).getChatGPTMessage(request.prompt, request.maxLength)
            .map { DefaultResponseParser(it) as ChatGPTMessageResponse }
            .map { ResponseValidator(it) }
            .flatMap { ResponseSaver(request)(it) }
            .async()
}
