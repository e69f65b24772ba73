package channels

/**
 * A single-method interface, so a lambda can be passed wherever a sender is needed.
 */
fun interface ChannelSender<in E> {
    fun trySend(element: E): Any
}
