package app.functions

import scope.Scope

/**
 * Declares a single invoke taking a Scope and two untyped arguments, returning an untyped result.
 */
interface Function3<P1, P2, P3, R> : kotlin.Function<R> {
    public operator fun invoke(p0: Scope<*>, p1: Any?, p2: Any?): Any?
}
