package app.functions

import kotlinx.coroutines.channels.ProducerScope

/**
 * Declares a single invoke taking a producer scope and two untyped arguments, returning an untyped result.
 */
interface Function3<P1, P2, P3, R> : kotlin.Function<R> {
    public operator fun invoke(p0: ProducerScope<*>, p1: Any?, p2: Any?): Any?
}
