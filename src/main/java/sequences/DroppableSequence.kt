/*
 * A Sequence that also supports drop(n), returning the remaining sequence.
 */
package sequences

internal interface DroppableSequence<out T> : kotlin.sequences.Sequence<T> {
    fun drop(n: Int): kotlin.sequences.Sequence<T>
}
