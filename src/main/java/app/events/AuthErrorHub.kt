/*
 * Broadcasts auth failures to registered listeners: notifyAuthError calls each listener in
 * insertion order while holding the set's lock, passing source, code and optional message through
 * unchanged.
 */
package app.events

import app.gallery6.GallerySourceType

/**
 * Auth Error Event Hub.
 */
object AuthErrorHub {

    interface AuthErrorListener {
        fun onAuthError(source: GallerySourceType, code: AuthErrorCode, message: String?)
    }

    val listeners = LinkedHashSet<AuthErrorListener>()

    fun notifyAuthError(source: GallerySourceType, code: AuthErrorCode, message: String?) {
        synchronized(listeners) {
            listeners.forEach { it.onAuthError(source, code, message) }
        }
    }

}
