package sequences

/**
 * A sequence that starts with the value from [getInitialValue] and calculates each next value
 * from the previous one using [getNextValue], until one of them returns `null`.
 */
internal class GeneratorSequence<T: Any>(private  val getInitialValue: () -> T?, private  val getNextValue: (T) -> T?) : kotlin.sequences.Sequence<T> {
    override  fun iterator(): Iterator<T> = object : kotlin.collections.Iterator<T> {
        var nextItem: T? = null
        var nextState: Int = -2 // -2 for initial unknown, -1 for next unknown, 0 for done, 1 for continue

        fun calcNext() {
            // getInitialValue runs only once, on the first hasNext or next; every later value is
            // computed from the previous one.
            nextItem = if (nextState == -2) getInitialValue() else getNextValue(nextItem!!)
            nextState = if (nextItem == null) 0 else 1
        }

        override fun next(): T {
            // Once the state is 0 it stays 0, so neither function is called again after a null.
            if (nextState < 0)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem as T
            // Do not clean nextItem (to avoid keeping reference on yielded instance) -- need to keep state for getNextValue
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState < 0)
                calcNext()
            return nextState == 1
        }
    }
}
