package dropbox

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.OkHttp3Requestor
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2
import app.events.AccountChangeHub
import app.activity.tracker.GalleryManager
import app.prefs.SecurePreferencesStore

open class DropboxRepository {

    /**
     * The store is opened on first use.
     */
    val preferences by lazy { SecurePreferencesStore("sp_zalrolix_dropbox") }

    fun createClient(): DbxClientV2 {
        val galleryConfig = GalleryManager.galleryConfig
        // Fails fast when gallery init lacked a Dropbox config; its first element is the client
        // identifier.
        if (galleryConfig.dropboxConfig == null) {
            throw IllegalArgumentException("Add dropboxConfig param in GalleryLib.init()")
        }
        val requestConfig = DbxRequestConfig.newBuilder(galleryConfig.dropboxConfig!!.first)
            .withHttpRequestor(OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
            .withAutoRetryEnabled(3)
            .build()
        // Throws when no credential is stored or the stored one can't be read.
        val credential = loadCredential() ?: throw IllegalArgumentException("No Dropbox Account Signed In!")
        // Create a DbxClientV2 with credentials
        return DbxClientV2(requestConfig, credential)
    }

    /**
     * @return the stored credential or `null` if none is stored or it cannot be read
     */
    fun loadCredential(): DbxCredential? {
        val serializedCre = preferences.getString("credential")
        if (serializedCre.isNullOrEmpty()) {
            return null
        }
        return try {
            DbxCredential.Reader.readFully(serializedCre)
        } catch (e: Exception) {
            // Unreadable stored credential
            null
        }
    }

    /**
     * @param postEvent `true` to notify registered listeners of the account change,
     * `false` to skip the event
     */
    fun storeCredentialLocally(dbxCredential: DbxCredential, postEvent: Boolean = true) {
        // loadCredential reads this string back with DbxCredential.Reader.
        preferences.putValue("credential", dbxCredential.toString())
        if (postEvent) {
            // Listeners run while the list lock is held, so code that locks the same list can't
            // change it mid-loop.
            synchronized(AccountChangeHub.listeners) {
                for (listener in AccountChangeHub.listeners) {
                    listener.dropboxAccountChanged()
                }
            }
        }
    }

    /**
     * Revokes the stored credential's token at Dropbox; failures are ignored.
     */
    fun revokeToken() = SignOutCoroutine(this)()
}
