package channels

import kotlinx.coroutines.channels.ChannelIterator

/**
 * Lets a channel be walked with a for loop through its iterator operator.
 */
interface ChannelIterable<out E> {
    operator fun iterator(): ChannelIterator<E>
}
