package sequences

/**
 * A sequence that returns values from the underlying [sequence] as long as they match the
 * specified [predicate], and ends at the first value that does not.
 */
internal class TakeWhileSequence<T>(private  val sequence: kotlin.sequences.Sequence<T>, private  val predicate: (T) -> Boolean) : kotlin.sequences.Sequence<T> {
    override  fun iterator(): Iterator<T> = object : kotlin.collections.Iterator<T> {
        val iterator = sequence.iterator()
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: T? = null

        // The first value failing predicate is consumed from the source and discarded; the state
        // then stays 0, so nothing later is read.
        fun computeNext() {
            if (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate(item)) {
                    nextState = 1
                    nextItem = item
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
            // Cleared to avoid holding the returned value; the cast below lets a nullable T yield
            // null.
            nextItem = null
            nextState = -1
            return result as T
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                computeNext()
            return nextState == 1
        }
    }

}
