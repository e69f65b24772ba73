package app.chatgpt3

import fq.v_2

class MessageLoader(private val chatId: String?) : (Boolean) -> v_2<Boolean> {
    override fun invoke(success: Boolean): v_2<Boolean> {
        // Messages for chatId are deleted only on success; otherwise false is emitted directly.
        return if (success) {
            cr.a_2.onAssembly(
                oq.f_2(ChatRepository.database.deleteMessage(chatId), BooleanProvider(success))
            )
        } else v_2.just(success)
    }
}
