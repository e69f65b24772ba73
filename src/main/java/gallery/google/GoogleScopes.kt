package gallery.google

import com.google.android.gms.common.api.Scope

import app.activity.tracker.GalleryManager
import app.events.SourceUpdateBus
import app.gallery6.GallerySourceType

object GoogleScopes {

    val unset = 0
    val drive = Scope("https://www.googleapis.com/auth/drive.readonly")

    /**
     * Build the OAuth2 scopes based on the queue of selected gallery sources
     */
    fun buildScopes(): Array<Scope> {
        // Photos scopes come before Drive; the array is empty when neither Google source is
        // queued.
        val googlePermissions = mutableListOf<Scope>()
        val queue = SourceUpdateBus.queue // Utilize current values in the queue

        // Google photos require a separate scope, as well as if it is in Deleted mode
        if (queue.contains(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS)) {
            googlePermissions.add(Scope("https://www.googleapis.com/auth/photoslibrary.readonly"))
            if (GalleryManager.galleryConfig.googlePhotoConfig?.enableSearch == true) {
                // The search scope is only ever added together with the Photos read-only scope,
                // never on its own.
                googlePermissions.add(Scope("https://www.googleapis.com/auth/photoslibrary.search"))
            }
        }

        // Google Drive requires a separate scope
        if (queue.contains(GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE)) {
            // Builds the same scope as the drive property.
            googlePermissions.add(Scope("https://www.googleapis.com/auth/drive.readonly"))
        }
        return googlePermissions.toTypedArray()
    }

}
