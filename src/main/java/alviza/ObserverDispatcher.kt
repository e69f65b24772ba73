/*
 * Adapts a plain callback to a LiveData Observer: each emitted value, null included, is passed
 * straight to the wrapped function whatever switchId holds.
 */
package alviza

import androidx.lifecycle.Observer

class ObserverDispatcher(private val switchId: Int, private val function: (param: Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (switchId) {
            0 -> {
                function.invoke(value)
            }

            1 -> {
                function.invoke(value)
            }
            else -> {
                function.invoke(value)
            }
        }
    }
}
