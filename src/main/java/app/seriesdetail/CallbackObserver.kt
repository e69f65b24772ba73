/*
 * Wraps a lambda as a LiveData Observer; each changed value goes to callback unchanged, and every
 * type branch makes that same call.
 */
package app.seriesdetail

import androidx.lifecycle.Observer

class CallbackObserver(private val type: Int, val callback: (data: Any?)->Unit) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (type) {
            0 -> { callback(value) }
            1 -> { callback(value) }
            2 -> { callback(value) }
            3 -> { callback(value) }
            4 -> { callback(value) }
            else -> { callback(value) }
        }
    }
}
