/*
 * Wraps a Kotlin function as a java.util.function.Predicate; every value of kind leads to the same
 * call of function with the tested value.
 */
package app.facebook

import java.util.function.Predicate

class PredicateAdapter(
    private val kind: Int,
    private val function: (Any?) -> Boolean
) : Predicate<Any?> {
    override fun test(t: Any?): Boolean = when (kind) {
        0 -> function(t)
        1 -> function(t)
        2 -> function(t)
        3 -> function(t)
        else -> function(t)
    }
}
