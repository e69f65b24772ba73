/*
 * Function type with four type parameters whose invoke takes no arguments and returns Any?.
 */
package app.functions

interface Function4<P1, P2, P3, P4, R> : kotlin.Function<R> {
    public operator fun invoke(): Any?
}
