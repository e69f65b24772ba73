/*
 * Adapts a LiveData observer to a plain lambda: every kind value, including unmatched ones, passes
 * the changed value to callback unchanged.
 */
package app.invite

import androidx.lifecycle.Observer

class CallbackObserver(
    val kind: Int,
    val callback: (Any?) -> Unit
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> callback(value)
            1 -> callback(value)
            2 -> callback(value)
            3 -> callback(value)
            4 -> callback(value)
            5 -> callback(value)
            6 -> callback(value)
            7 -> callback(value)
            else -> callback(value)
        }
    }
}
