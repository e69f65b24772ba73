/*
 * On success, deletes the stored message for chatId (empty string when null) and then emits via
 * BooleanProvider; otherwise emits false without touching the database.
 */
package app.chatgpt3

import io.reactivex.rxjava3.core.Single

class MessageLoader(private val chatId: String?) : (Boolean) -> Single<Boolean> {
    override fun invoke(success: Boolean): Single<Boolean> {
        return if (success) {
            ChatRepository.database.deleteMessage(chatId.orEmpty()).toSingle(BooleanProvider(success))
        } else Single.just(success)
    }
}
