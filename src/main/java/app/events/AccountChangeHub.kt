/*
 * Holds a shared, insertion-ordered set of listeners for account changes on each photo service;
 * nothing here notifies it, so callers iterate it themselves.
 */
package app.events

import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount

object AccountChangeHub {

    interface AccountChangeListener {
        fun instagramAccountChanged(account: String)
        fun oneDriveAccountChanged(needLogin: Boolean)
        fun googleAccountChanged(googleAccount: GoogleAccount)
        fun dropboxAccountChanged()
    }

    val listeners = LinkedHashSet<AccountChangeListener>()

}
