/*
 * Wraps an untyped target as a Java Predicate, with kind choosing how test evaluates its argument.
 */
package app.googlephoto

import com.alnoro.jallator.Cart
import java.util.function.Predicate

// kind 0..3 applies target as a function; any other kind filters cart items
class PredicateAdapter(val target: Any, val kind: Int) : Predicate<Any?> {
    override fun test(arg: Any?): Boolean {
        return when (kind) {
            // The casts are unchecked, so a target of the wrong type fails only when test runs.
            0 -> (target as (Any?) -> Boolean).invoke(arg)
            1 -> (target as (Any?) -> Boolean).invoke(arg)
            2 -> (target as (Any?) -> Boolean).invoke(arg)
            3 -> (target as (Any?) -> Boolean).invoke(arg)
            else -> !(target as Cart).excludedItemIds.contains((arg as Cart.CartItem).itemId)
        }
    }
}
