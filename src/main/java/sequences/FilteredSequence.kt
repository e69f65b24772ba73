package sequences

/**
 * A sequence that returns values from the underlying [sequence] that either match or do not match
 * the specified [predicate], depending on [sendWhen].
 *
 * @param sendWhen If `true`, values for which the predicate returns `true` are returned. Otherwise,
 * values for which the predicate returns `false` are returned
 */
internal class FilteredSequence<T>(private  val sequence: kotlin.sequences.Sequence<T>, private  val sendWhen: Boolean, private  val predicate: (T) -> Boolean) : kotlin.sequences.Sequence<T> {
    override  fun iterator(): Iterator<T> = object : kotlin.collections.Iterator<T> {
        val iterator = sequence.iterator()
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: T? = null

        // Consumes source values until one passes, caching it so repeated hasNext calls do not
        // skip values.
        fun computeNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate(item) == sendWhen) {
                    nextItem = item
                    nextState = 1
                    return
                }
            }
            nextState = 0
        }

        override fun next(): T {
            if (nextState == -1)
                computeNext()

            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem
            // Cleared so the iterator does not keep a reference to a value already returned.
            nextItem = null
            nextState = -1
            // Unchecked cast: T may be nullable, so a null result can be a genuine value.
            return result as T
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                computeNext()
            return nextState == 1
        }
    }

}
