package sequences

/**
 * A sequence which returns the results of applying the given [transformer] function to the values
 * in the underlying [sequence].
 */
internal class TransformingSequence<T, R>(private  val sequence: kotlin.sequences.Sequence<T>, private  val transformer: (T) -> R) : kotlin.sequences.Sequence<R> {
    override  fun iterator(): Iterator<R> = object : kotlin.collections.Iterator<R> {
        val iterator = sequence.iterator()

        // transformer runs on every next call without caching; hasNext never invokes it.
        override fun next(): R {
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }

}
