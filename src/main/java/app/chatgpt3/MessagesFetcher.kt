package app.chatgpt3

import app.chatgpt2.GetChatGPTMessageReq
import app.tips.TipState
import fq.v_2

/**
 * Passes maxResultsCount, or 10 when remote config has not loaded, to deleteOlderThan for the
 * request's category.
 */
class MessagesFetcher(private val request: GetChatGPTMessageReq) : (Unit) -> v_2<Unit> {
    override fun invoke(unit: Unit): v_2<Unit> = cr.a_2.onAssembly(
        oq.f_2(
            ChatRepository.database
                .deleteOlderThan(TipState.tipHelper?.maxResultsCount ?: 10, request.categoryId),
            DeleteCompletedProvider()
        )
    )
}
