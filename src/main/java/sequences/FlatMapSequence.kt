/*
 * Flattens a sequence lazily: each source element goes through transformer, then iteratorSelector,
 * and the values of the resulting iterator are yielded in order. The iterator keeps the current
 * inner iterator, and ensureItemIterator moves on to the next non-empty one, skipping empty ones.
 * hasNext and next both depend on it, and next throws NoSuchElementException once the source runs
 * out.
 */
package sequences

/**
 * A sequence which returns the values of the iterators that [iteratorSelector] yields for the results
 * of applying [transformer] to the values in the underlying [sequence].
 */
internal class FlatMapSequence<T, R, E>(private  val sequence: kotlin.sequences.Sequence<T>, private  val transformer: (T) -> R, private  val iteratorSelector: (R) -> Iterator<E>) : kotlin.sequences.Sequence<E> {
    override  fun iterator(): Iterator<E> = object : kotlin.collections.Iterator<E> {
        val iterator = sequence.iterator()
        var itemIterator: Iterator<E>? = null

        override fun next(): E {
            if(!ensureItemIterator())
                throw NoSuchElementException()

            return itemIterator!!.next()
        }

        override fun hasNext(): Boolean {
          return ensureItemIterator()
        }

        private fun ensureItemIterator(): Boolean {
            // Clears an exhausted inner iterator so that the loop below pulls the next source
            // element.
            if (itemIterator?.hasNext() == false)
                itemIterator = null

            while (itemIterator == null) {
                if (!iterator.hasNext()) {
                    return false
                }

                val element = iterator.next()

                val nextItemIterator = iteratorSelector(transformer(element))
                if (nextItemIterator.hasNext()) {
                    itemIterator = nextItemIterator
                    
                    return true
                }
            }
            return true
        }
    }
}
