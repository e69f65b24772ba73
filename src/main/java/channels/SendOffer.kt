package channels

import app.core2.BracketedName

/**
 * A non-null result from tryResumeSend means the party accepted; completeResumeSend must follow to
 * finish the handoff.
 */
interface SendOffer<in E> {
    fun tryResumeSend(token: Any?): BracketedName?
    val offerResult: Any
    fun completeResumeSend(value: E)
}
