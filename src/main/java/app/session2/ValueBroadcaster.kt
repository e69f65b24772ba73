/*
 * Holds one shared string and notifies listeners only when the old or the new value is null or
 * empty. For example, "a" then "b" updates silently, while null then "a" notifies with "a".
 */
package app.session2

object ValueBroadcaster {
    val listeners = LinkedHashSet<ValueListener>()
    var currentValue: String? = null

    fun setValue(value: String?) {
        if (!value.isNullOrEmpty() && !currentValue.isNullOrEmpty()) {
            currentValue = value
        } else {
            currentValue = value
            synchronized(listeners) {
                listeners.forEach { it.onValueChanged(value) }
            }
        }
    }

    interface ValueListener {
        fun onValueChanged(value: String?)
    }
}
