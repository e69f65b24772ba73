/*
 * Adapts a DynamicScrollableFragment.JsonValueMapper to java.util.function.BiFunction by passing
 * both arguments unchanged to its invoke.
 */
package app.imageloading

import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment

import java.util.function.BiFunction

class BiFunctionAdapter(private val function: DynamicScrollableFragment.JsonValueMapper) : BiFunction<Any?, Any?, Any?> {
    override fun apply(t: Any?, u: Any?) =
        function.invoke(t, u)
}
