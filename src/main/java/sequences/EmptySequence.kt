/*
 * A single shared sequence with no elements; dropping from it returns the same object, since
 * nothing remains.
 */
package sequences

import collections.EmptyIterator

/**
 * An empty sequence.
 */
internal object EmptySequence : kotlin.sequences.Sequence<Nothing>, DroppableSequence<Nothing> {
    override  fun iterator(): Iterator<Nothing> = EmptyIterator.INSTANCE

    override fun drop(n: Int): kotlin.sequences.Sequence<Nothing> = this
}
