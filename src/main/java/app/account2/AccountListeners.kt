/*
 * Keeps one shared, insertion-ordered set of callbacks for account changes on four services;
 * adding the same listener twice keeps one entry.
 */
package app.account2

object AccountListeners {
    interface AccountChangeListener {

        fun instagramAccountChanged(accessToken : String?)
        fun oneDriveAccountChanged(isSignedIn : Boolean)
        fun dropboxAccountChanged()
        fun googleAccountChanged(accessToken: String?,
                                 refreshToken: String?,
                                 expiresAt: Long?
        )
    }

    @JvmField
    val listeners = LinkedHashSet<AccountChangeListener>()
}
