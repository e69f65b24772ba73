/*
 * Passes every LiveData value to the callback unchanged, whatever kind it was built with.
 */
package app.gallery.search

import androidx.lifecycle.Observer

class CallbackObserver(private val kind: Int, private val cb: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(v: Any?) { when (kind) { 0 -> cb(v); 1 -> cb(v); 2 -> cb(v); else -> cb(v) } }
}
