package channels

import app.core2.callUndeliveredElementCatchingException
import java.util.concurrent.locks.ReentrantLock

/**
 * Keeps at most one buffered element. A newer offer replaces the older one, and the replaced
 * element goes to onUndeliveredElement.
 */
internal class ConflatedChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractChannel<E>(onUndeliveredElement) {
    val lock = ReentrantLock()
    var value: Any? = ChannelSymbols.EMPTY

    override fun describe() = StringBuilder("(value=").append(value).append(')').toString()

    override fun offer(element: E): Any {
        var importantUndeliveredException: Throwable? = null
        var s: SendOffer<E>? = null
        // Every read and write of value happens under lock, so the handoff check and the buffer
        // update cannot interleave with pollValue.
        lock.lock()
        try {
            closedForSend()?.let { return it }
            val previousElement = this.value
            // Waiting parties are checked only while the buffer is empty; otherwise the element
            // just replaces the buffered one.
            if (previousElement === ChannelSymbols.EMPTY) {
                // Hand the element straight to a waiting party if one accepts it
                while (true) {
                    val sender = takeFirstSender() ?: break
                    if (sender is ClosedChannel<*>) return sender
                    if (sender.tryResumeSend(element) != null) {
                        s = sender
                        break
                    }
                }
            }
            if (s === null) {
                // An exception from onUndeliveredElement is rethrown only after the new element is
                // stored, so the offer still takes effect.
                val previousElementToReturn = this.value
                if (previousElementToReturn !== ChannelSymbols.EMPTY) {
                    @Suppress("UNCHECKED_CAST")
                    val elem2 = previousElementToReturn as E
                    onUndeliveredElement?.let { callUndeliveredElementCatchingException(it, elem2)
                        }?.let { importantUndeliveredException = it }
                }
                this.value = element
                importantUndeliveredException?.let { throw it }
                return ChannelSymbols.OFFER_SUCCESS
            }
        } finally {
            lock.unlock()
        }
        // The handoff finishes after the lock is released, so completeResumeSend never runs while
        // holding it.
        s!!.completeResumeSend(element)
        return s!!.offerResult
    }

    override fun addReceiver(receiver: SendReceiveChannel<@UnsafeVariance E>): Boolean {
        lock.lock()
        return try {
            super.addReceiver(receiver)
        } finally {
            lock.unlock()
        }
    }

    override val isFull: Boolean get() = false
    override val isEmpty: Boolean get() {
        lock.lock()
        return try {
            value === ChannelSymbols.EMPTY
        } finally {
            lock.unlock()
        }
    }

    override fun pollValue(): Any? {
        lock.lock()
        return try {
            val value = this.value
            if (value === ChannelSymbols.EMPTY) {
                closedForSend() ?: ChannelSymbols.POLL_FAILED
            } else {
                this.value = ChannelSymbols.EMPTY
                value
            }
        } finally {
            lock.unlock()
        }
    }
}
