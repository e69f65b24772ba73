/*
 * Maps a GallerySourceType to the forms other code shows or reports: a fixed text label, a
 * local-or-not check, and a GallerySource holding a drawable and title. Each mapping is a plain
 * when over the enum. A new enum entry therefore breaks the build in eventPropertyValue until it
 * gets a branch. In toGallerySource the else branch absorbs it silently and returns null.
 */
package app.gallery6

import android.annotation.SuppressLint
import com.zalrolix.fpuk.R

object GallerySourceUtils {

    /**
     * Returns a fixed label for each source; the when has no else, so it must name every enum
     * entry to compile.
     */
    fun eventPropertyValue(type: GallerySourceType): String {
        return when(type) {
            GallerySourceType.GALLERY_SOURCE_UNKNOWN -> "Unknown"
            GallerySourceType.GALLERY_SOURCE_LOCAL -> "Local"
            GallerySourceType.GALLERY_SOURCE_FACEBOOK -> "Facebook"
            GallerySourceType.GALLERY_SOURCE_INSTAGRAM -> "Instagram"
            GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS -> "GooglePhotos"
            GallerySourceType.GALLERY_SOURCE_DROPBOX -> "Dropbox"
            GallerySourceType.GALLERY_SOURCE_JALLATOR -> "JallaTor"
            GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE -> "GoogleDrive"
            GallerySourceType.GALLERY_SOURCE_ONEDRIVE -> "OneDrive"
        }
    }

    /**
     * True only for GALLERY_SOURCE_LOCAL; every other type, UNKNOWN included, gives false.
     */
    fun isLocal(type: GallerySourceType) : Boolean {
        return type == GallerySourceType.GALLERY_SOURCE_LOCAL
    }

    /**
     * The lint suppression covers using R.drawable ids as values inside the when branches.
     */
    @SuppressLint("NonConstantResourceId")
    fun toGallerySource(type: GallerySourceType): GallerySource? {
        // Builds a new GallerySource with isSelected false for each known type; UNKNOWN reaches
        // else and yields null, so callers must handle a missing entry.
        return when(type) {
            // The local source is titled Photos here, while eventPropertyValue labels it Local.
            GallerySourceType.GALLERY_SOURCE_LOCAL -> GallerySource(GallerySourceType.GALLERY_SOURCE_LOCAL, R.drawable.g_selector_gallery_local, "Photos")
            GallerySourceType.GALLERY_SOURCE_FACEBOOK -> GallerySource(GallerySourceType.GALLERY_SOURCE_FACEBOOK, R.drawable.g_selector_gallery_facebook, "Facebook")
            GallerySourceType.GALLERY_SOURCE_INSTAGRAM -> GallerySource(GallerySourceType.GALLERY_SOURCE_INSTAGRAM, R.drawable.g_selector_gallery_instagram, "Instagram")
            GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS -> GallerySource(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS, R.drawable.g_selector_gallery_googlephotos, "Google Photos")
            GallerySourceType.GALLERY_SOURCE_DROPBOX -> GallerySource(GallerySourceType.GALLERY_SOURCE_DROPBOX, R.drawable.g_selector_gallery_dropbox, "Dropbox")
            GallerySourceType.GALLERY_SOURCE_JALLATOR -> GallerySource(GallerySourceType.GALLERY_SOURCE_JALLATOR, R.drawable.g_selector_gallery_jallator, "JallaTor")
            // Google Drive gets the short title Drive, unlike its GoogleDrive label.
            GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE -> GallerySource(GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE, R.drawable.g_selector_gallery_googledrive, "Drive")
            GallerySourceType.GALLERY_SOURCE_ONEDRIVE -> GallerySource(GallerySourceType.GALLERY_SOURCE_ONEDRIVE, R.drawable.g_selector_gallery_onedrive, "OneDrive")
            else -> null
        }
    }
}
