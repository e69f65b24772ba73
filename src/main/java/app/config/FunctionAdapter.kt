/*
 * Wraps a one-argument function as an RxJava Consumer or Function; every kind branch in accept
 * calls it alike.
 */
package app.config

import results.MappedResult
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

class FunctionAdapter(val kind: Int, val function: Function1<Any?, Any?>) : Consumer<Any?>, Function<Any?, MappedResult?> {
    override fun accept(obj: Any?) {
        when (kind) {
            2 -> function.invoke(obj)
            3 -> function.invoke(obj)
            0 -> function.invoke(obj)
            else -> function.invoke(obj)
        }
    }

    override fun apply(t: Any?): MappedResult? {
        // A non-null result other than a MappedResult throws ClassCastException.
        return function.invoke(t) as MappedResult?
    }
}
