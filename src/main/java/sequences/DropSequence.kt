package sequences

/**
 * A sequence that skips the first [count] values of the underlying [source].
 */
internal class DropSequence<T>(private  val source: Sequence<T>, private  val count: Int): Sequence<T>,
    DroppableSequence<T> {
    init {
        // Zero is allowed and yields every source value.
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    // On overflow of the combined count, drops in two steps instead of merging
    override fun drop(n: Int): Sequence<T> = (count + n).let { if (it < 0) DropSequence(this, n) else DropSequence(source, it) }
    override  fun iterator(): Iterator<T> = object : kotlin.collections.Iterator<T> {
        val iterator = source.iterator()
        // Skipping is lazy: nothing is consumed from source until the first hasNext or next call.
        var left = count

        override fun next(): T {
            // If source has fewer than count values, skipping stops early and next fails as the
            // source iterator does.
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
            return iterator.next()
        }

        override fun hasNext(): Boolean {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
            return iterator.hasNext()
        }
    }
}
