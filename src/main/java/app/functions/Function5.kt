/*
 * Function type with five parameters that declares no invoke of its own.
 */
package app.functions

interface Function5<P1, P2, P3, P4, P5, R> : kotlin.Function<R>
