package channels

internal class RendezvousChannel<E>(
    onUndeliveredElement:((E)->Unit)?
    ) : AbstractChannel<E>(onUndeliveredElement) {
    /**
     * Retries until the element is delivered, appended to the queue, or the channel is found
     * closed. OFFER_FAILED leads to queueing.
     */
    override fun offer(element: E): Any {
        while (true) {
            val offerResult = super.offer(element)
            when {
                offerResult === ChannelSymbols.OFFER_SUCCESS -> return ChannelSymbols.OFFER_SUCCESS
                offerResult === ChannelSymbols.OFFER_FAILED -> {}
                offerResult is ClosedChannel<*> -> return offerResult
                else -> error("Invalid offerInternal result $offerResult")
            }
            val queue = this.queue
            val newNode = SendElements.SendElement<E>(element)
            // Append the element unless the tail already holds a waiting party or a close token
            var previous: SendOffer<*>? = null
            // A non-closed SendOffer at the tail ends this loop and restarts the whole offer from
            // the top.
            while (true) {
                val prevNode = queue.prevNode
                if (prevNode is SendOffer<*>) {
                    previous = prevNode
                    break
                }
                // When addNext returns false, the tail is read again.
                if (prevNode.addNext(newNode, queue)) break
            }
            if (previous == null) return ChannelSymbols.OFFER_SUCCESS
            if (previous is ClosedChannel<*>) return previous
        }
    }
    override val isFull: Boolean get() = true
    override val isEmpty: Boolean get() = true
}
