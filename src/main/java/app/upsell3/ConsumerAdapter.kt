/*
 * Wraps a Kotlin function as an RxJava Consumer so it can be passed where RxJava expects one.
 * accept hands each emitted value to the function and drops whatever the function returns.
 */
package app.upsell3

import io.reactivex.rxjava3.functions.Consumer

class ConsumerAdapter(
    private val kind: Int,
    private val function: (Any?) -> Any?,
): Consumer<Any> {
    // Every kind forwards the value to the wrapped function.
    override fun accept(t: Any) {
        when (kind) {
            0 -> {
                function(t)
            }

            1 -> {
                function(t)
            }

            2 -> {
                function(t)
            }

            3 -> {
                function(t)
            }

            4 -> {
                function(t)
            }

            else ->  {
                function(t)
            }
        }
    }
}
