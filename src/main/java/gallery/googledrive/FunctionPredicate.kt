/*
 * Adapts a Kotlin boolean function to a Java Predicate, as removeIf needs.
 */
package gallery.googledrive

import java.util.function.Predicate

internal class FunctionPredicate<T>(
    private val kind: Int,
    private val function: (T) -> Boolean
) : Predicate<T> {
    override fun test(t: T): Boolean = function(t)
}
