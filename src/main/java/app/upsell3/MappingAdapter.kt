/*
 * Adapts a Kotlin function to RxJava as both a Consumer and a Function. accept calls the function
 * and ignores its result, while apply returns that result as the mapped value.
 */
package app.upsell3

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

class MappingAdapter(
    private val kind: Int,
    private val function: (Any?) -> Any?,
): Consumer<Any>, Function<Any, Any>{
    // Every kind forwards the value to the wrapped function.
    override fun accept(t: Any) {
        when (kind) {
            0 -> {
                function(t)
            }
            3 -> {
                function(t)
            }

            5 -> {
                function(t)
            }

            else -> {
                function(t)
            }
        }
    }

    /**
     * The result is cast to Any, so a null result from the function fails the cast with an
     * exception.
     */
    override fun apply(t: Any): Any {
        return when (kind) {
            1 -> {
                function(t)
            }
            2 -> {
                function(t)
            }
            else -> {
                function(t)
            }
        } as Any
    }
}
