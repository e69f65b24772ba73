/*
 * Decides whether a Google account already holds the OAuth scopes the current configuration needs.
 */
package app.gallery7

import app.events.SourceUpdateBus
import app.gallery6.GallerySourceType
import app.activity.tracker.GalleryManager
import com.google.android.gms.common.api.Scope
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount

object GoogleScopes {

    fun checkScopes(account: GoogleAccount): Boolean {
        val scopeList = ArrayList<Scope>()
        // Scopes are required only while the Google Photos source is queued in SourceUpdateBus;
        // the search scope is added when search is enabled.
        if (SourceUpdateBus.queue.contains(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS)) {
            scopeList.add(Scope("https://www.googleapis.com/auth/photoslibrary.readonly"))
            if (GalleryManager.galleryConfig.googlePhotoConfig?.enableSearch == true) {
                scopeList.add(Scope("https://www.googleapis.com/auth/photoslibrary.search"))
            }
        }
        val scopeNeeded = scopeList.toTypedArray()
        val scopeGranted = account.scope
        // An account with no granted scopes fails even when nothing is required, because this
        // check runs before the empty-needed check.
        if (scopeGranted.isNullOrEmpty()) return false
        if (scopeNeeded.isEmpty()) return true
        return scopeNeeded.all { scope -> scopeGranted.contains(scope.scopeUri) }
    }
}
