package channels

/**
 * Holds no buffer, so it reports itself as both full and empty at all times.
 */
internal class DirectRendezvousChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractChannel<E>(onUndeliveredElement) {
    override val isFull: Boolean get() = true
    override val isEmpty: Boolean get() = true
}
