/*
 * Holds the OneDrive sign-in state. A token saved in secure preferences marks the user as signed
 * in, and the client field holds the client built by the latest login. createOneDriveClient
 * suspends until SignInCallback resumes it, and that callback also saves the new access token and
 * tells AccountChangeHub listeners. The filter decides which drive items the folder search keeps.
 */
package onedrive

import android.app.Activity
import com.onedrive.sdk.core.DefaultClientConfig
import com.onedrive.sdk.extensions.IOneDriveClient
import com.onedrive.sdk.extensions.Item
import com.onedrive.sdk.extensions.OneDriveClient
import com.onedrive.sdk.logger.LoggerLevel
import app.events.AccountChangeHub
import config.FeatureFlags
import app.activity.tracker.GalleryManager
import app.prefs.SecurePreferencesStore
import kotlin.coroutines.suspendCoroutine

open class OneDriveRepository {
    /**
     * Throws on every read when the gallery config has no OneDrive config.
     */
    internal val oneDriveClientId: String
        get() = GalleryManager.galleryConfig.oneDriveConfig?.clientId
            ?: throw IllegalArgumentException("Add oneDriveConfig param in GalleryLib.init()")
    val preferences by lazy {
        SecurePreferencesStore("sp_zalrolix_onedrive")
    }

    // Keeps folders and files whose MIME type is a supported image type
    val filter = { item: Item ->
        val file = item.file
        if (item.folder != null) {
            true
        } else if (file == null) {
            false
        } else {
            // The list is rebuilt for each item, so flag changes apply at once. With both flags
            // off, six MIME types pass.
            val allowedTypes = mutableListOf("image/jpeg", "image/jpg", "image/heif", "image/heic")
            if (!FeatureFlags.noPng) allowedTypes += "image/png"
            if (!FeatureFlags.noWebp) allowedTypes += "image/webp"
            file.mimeType in allowedTypes
        }
    }

    /**
     * Each sign-in attempt replaces this value, and a failed login replaces it with null.
     */
    var client: IOneDriveClient? = null
    /**
     * Checks only the stored token, not client, so this can be true while client is still null.
     */
    val isSignedIn: Boolean
        get() = !preferences.getString("key_onedrive_account_token").isNullOrEmpty()

    /**
     * True while the Microsoft account sign-in keeps a refresh token in its own preferences
     * (GalleryManager.logoutSource removes it there).
     */
    fun hasRefreshToken(): Boolean =
        !GalleryManager.context.getSharedPreferences("com.microsoft.live", 0)
            .getString("refresh_token", null).isNullOrEmpty()

    fun saveToken(token: String, notify: Boolean = true) {
        preferences.putValue("key_onedrive_account_token", token)
        if (notify) {
            // Holds the listener collection's lock for the whole loop.
            synchronized(AccountChangeHub.listeners) {
                for (listener in AccountChangeHub.listeners) {
                    listener.oneDriveAccountChanged(true)
                }
            }
        }
    }

    /**
     * Signs in again and keeps the new client; null when sign-in fails.
     */
    suspend fun signIn(activity: Activity): IOneDriveClient? = SignInCoroutine(this, activity)()

    /**
     * Suspends until SignInCallback resumes it with the built client, or with null on failure.
     */
    internal suspend fun createOneDriveClient(activity: Activity): IOneDriveClient? = suspendCoroutine {
        val config = DefaultClientConfig.createWithAuthenticator(OneDriveAuthConfig(this))
        config.logger.loggingLevel = LoggerLevel.Debug
        OneDriveClient.Builder().fromConfig(config).loginAndBuildClient(activity, SignInCallback(it, this))
    }
}
