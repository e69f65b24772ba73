/*
 * Calls deleteOlderThan for the request's category, using the configured maxResultsCount or 10
 * while tipHelper is null, then completes through ReturnUnitAlt.
 */
package app.chatgpt3

import app.chatgpt2.GetChatGPTMessageReq
import app.tips.TipState
import io.reactivex.rxjava3.core.Single

class MessagesFetcher(private val request: GetChatGPTMessageReq) : (Unit) -> Single<Unit> {
    override fun invoke(unit: Unit): Single<Unit> =
            ChatRepository.database
                .deleteOlderThan(TipState.tipHelper?.maxResultsCount ?: 10, request.categoryId)
                .toSingle(ReturnUnitAlt())
}
