/*
 * Holds nullable listeners for sign-in failures per gallery source; senders walk this public set
 * themselves.
 */
package app.events

import app.gallery6.GallerySourceType

object SignInFailureBus {
    interface SignInFailureListener {
        fun onSignInFailure(source: GallerySourceType, e: Exception?)
    }

    @JvmField
    val listeners: MutableSet<SignInFailureListener?> = mutableSetOf<SignInFailureListener?>()
}
