/*
 * Function type with eight parameters that declares no invoke of its own.
 */
package app.functions

interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R> : kotlin.Function<R>
