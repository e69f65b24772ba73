/*
 * Keeps an ordered set of sign-in listeners without duplicates; adding and removing both
 * synchronize on the set itself.
 */
package app.session2

import android.app.Activity

object SignInRegistry {
    val listeners = LinkedHashSet<SignInListener>()

    fun addListener(listener: SignInListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: SignInListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    interface SignInListener {
        fun signIn(activity: Activity)
    }
}
