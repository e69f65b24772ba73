/*
 * Wraps a Kotlin function as a java.util.function.Predicate; every branch of the when on i calls
 * the same function.
 */
package app.googlephoto

public class PredicateAdapter2(val i: Int, private val function: (Any?) -> Boolean) :
    java.util.function.Predicate<Any?> {

    override fun test(t: Any?): Boolean {
        return when(i) {
            0 -> function(t)
            1 -> function(t)
            2 -> function(t)
            else -> function(t)
        }
    }
}
