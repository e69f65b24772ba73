package channels

import app.core2.LinkedNode

/**
 * A queued party whose offer result is always OFFER_SUCCESS. It learns of closing through
 * resumeWithClosed.
 */
internal abstract class SendReceiveChannel<in E>: LinkedNode(), SendOffer<E> {
    final override val offerResult: Any get() = ChannelSymbols.OFFER_SUCCESS
    abstract fun resumeWithClosed(closed: ClosedChannel<*>)
}
