package app.garlevel

import app.activity.tracker.GalleryManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive

/**
 * Google Drive access of the gallery, for the signed-in Google account.
 */
open class DriveHelper {

    companion object {
        private const val DRIVE_READONLY_SCOPE = "https://www.googleapis.com/auth/drive.readonly"

        /**
         * Set while the photo picker can't take square photos: searches then drop square items.
         */
        @JvmField
        var driveReady = false

        /**
         * True when the last signed-in Google account has granted read access to Drive.
         */
        @JvmStatic
        fun isSignedIn(): Boolean {
            val account = GoogleSignIn.getLastSignedInAccount(GalleryManager.context) ?: return false
            return GoogleSignIn.hasPermissions(account, Scope(DRIVE_READONLY_SCOPE))
        }

        /**
         * A Drive client for the signed-in account, or null without one.
         */
        @JvmStatic
        fun createDriveService(): Drive? {
            val account = GoogleSignIn.getLastSignedInAccount(GalleryManager.context)?.account ?: return null
            val credential = GoogleAccountCredential.usingOAuth2(GalleryManager.context, listOf(DRIVE_READONLY_SCOPE))
            credential.selectedAccount = account
            return Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential).build()
        }
    }
}
