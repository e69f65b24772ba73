/*
 * Extension that returns 0 for a null Int and any other value unchanged.
 */
package app.layout3

fun Int?.nullAs0() = this ?: 0
