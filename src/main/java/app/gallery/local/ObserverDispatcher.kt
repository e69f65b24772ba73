/*
 * A LiveData Observer that passes each new value unchanged to the stored callback.
 */
package app.gallery.local

import androidx.lifecycle.Observer

class ObserverDispatcher<T>(
    kind: Int,
    callback: (T) -> Unit,
) : Observer<T> {
    private val kind: Int = kind
    private val callback: (T) -> Unit = callback
    override fun onChanged(value: T) {
        // Every branch, including else for kinds outside 0 to 4, makes the same callback call.
        when (kind) {
            0 -> {
                (callback)(value)
            }
            1 -> {
                (callback)(value)
            }
            2 -> {
                (callback)(value)
            }
            3 -> {
                (callback)(value)
            }
            4 -> {
                (callback)(value)
            }
            else -> {
                (callback)(value)
            }
        }
    }
}
