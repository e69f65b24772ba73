package onedrive

import android.app.Activity
import android.util.Log
import drive.ClientCreatedCallbackBridge
import drive.OneDriveAccount
import drive.OneDriveItem
import drive.RectSlot
import app.events.AccountChangeHub
import config.FeatureFlags
import app.activity.tracker.GalleryManager
import app.logging2.DefaultLogger
import logging.LoggingLevel
import app.prefs.SecurePreferencesStore
import provider.ClientFactory
import tasks.TaskExecutors
import kotlin.coroutines.suspendCoroutine

open class OneDriveRepository {
    /**
     * Read fresh on every access and not cached; throws when GalleryLib was initialized without
     * oneDriveConfig.
     */
    internal val oneDriveClientId: String
        get() = GalleryManager.galleryConfig.oneDriveConfig?.clientId
            ?: throw IllegalArgumentException("Add oneDriveConfig param in GalleryLib.init()")
    val preferences by lazy {
        SecurePreferencesStore("sp_zalrolix_onedrive")
    }

    // Keeps folders and files whose MIME type is a supported image type
    val filter = { item: OneDriveItem ->
        val file = item.file
        if (item.folder != null) {
            // Folders always pass, so the user can navigate into them.
            true
        } else if (file == null) {
            false
        } else {
            // The list is rebuilt for each item, so feature flag changes apply on the next call.
            val allowedTypes = mutableListOf("image/jpeg", "image/jpg", "image/heif", "image/heic")
            if (!FeatureFlags.noPng) allowedTypes += "image/png"
            if (!FeatureFlags.noWebp) allowedTypes += "image/webp"
            file.mimeType in allowedTypes
        }
    }

    var client: OneDriveAccount? = null
    /**
     * True only when a non-empty token is stored; client may still be null.
     */
    val isSignedIn: Boolean
        get() = !preferences.getString("key_onedrive_account_token").isNullOrEmpty()

    /**
     * With notify, every registered listener is told the account changed while the listeners lock
     * is held.
     */
    fun saveToken(token: String, notify: Boolean = true) {
        preferences.putValue("key_onedrive_account_token", token)
        if (notify) {
            synchronized(AccountChangeHub.listeners) {
                for (listener in AccountChangeHub.listeners) {
                    listener.oneDriveAccountChanged(true)
                }
            }
        }
    }

    /**
     * Suspends until SignInCallback resumes it, with null on sign-in failure; it must resume
     * exactly once.
     */
    internal suspend fun createOneDriveClient(activity: Activity): OneDriveAccount? = suspendCoroutine {
        val clientBuilder = RectSlot.Builder()
        val authenticator = ClientFactory.createWithAuthenticator(OneDriveAuthConfig(this)) as ClientFactory
        (authenticator.logger as DefaultLogger).run {
            Log.i(DefaultLogger.callerInfo(), "Setting logging level to ${LoggingLevel.DEBUG}")
            loggingLevel = LoggingLevel.DEBUG
        }
        clientBuilder.setComponents(authenticator)
        clientBuilder.config.produceEntities()
        (clientBuilder.config.entityFactory as TaskExecutors).runInBackground(
            ClientCreatedCallbackBridge(clientBuilder, activity, SignInCallback(it, this))
        )
    }
}
