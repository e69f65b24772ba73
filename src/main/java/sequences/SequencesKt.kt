package sequences

/**
 * Returns a sequence from an iterator.
 */
public  fun <T> Iterator<T>.asSequence(): kotlin.sequences.Sequence<T>  =     object : kotlin.sequences.Sequence<T> {
    // Every iteration returns this same iterator, so constrainOnce stops a second pass from
    // resuming it.
    override fun iterator(): Iterator<T> = this@asSequence
}.constrainOnce()

/** Wraps this sequence so that it can be iterated only once. */
public  fun <T> kotlin.sequences.Sequence<T>.constrainOnce(): kotlin.sequences.Sequence<T> =     if (this is ConstrainedOnceSequence<*>) this else ConstrainedOnceSequence(this)

/**
 * Returns a sequence defined by the starting [seed] value
 * and the [nextFunction] function to calculate the next value based on the previous one.
 *
 * The chain stops when the [nextFunction] function returns `null`.
 */
public  fun <T : Any> generateSequence(seed: T?, nextFunction: (T) -> T?): kotlin.sequences.Sequence<T> =     if (seed == null) EmptySequence else GeneratorSequence({ seed }, nextFunction)
