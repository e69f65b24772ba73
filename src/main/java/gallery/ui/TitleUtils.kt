/*
 * Builds a copy of a gallery source whose title is the localized name for its source type, keeping
 * its source and icon.
 */
package gallery.ui

import app.gallery6.GallerySource
import app.gallery6.GallerySourceType
import app.gallery7.UiResources
import com.zalrolix.fpuk.R

fun GallerySource.updateTitle(): GallerySource {
    // A source type not listed here gets a null title, which replaces any title the original had.
    val title = when (this.source) {
        GallerySourceType.GALLERY_SOURCE_FACEBOOK -> UiResources.resToString(R.string.g_facebook_signin_title)
        GallerySourceType.GALLERY_SOURCE_INSTAGRAM -> UiResources.resToString(R.string.g_instagram_signin_title)
        GallerySourceType.GALLERY_SOURCE_LOCAL -> UiResources.resToString(R.string.g_local_photo_title)
        GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS -> UiResources.resToString(R.string.g_google_photo_signin_title)
        GallerySourceType.GALLERY_SOURCE_DROPBOX -> UiResources.resToString(R.string.g_dropbox_signin_title)
        GallerySourceType.GALLERY_SOURCE_JALLATOR -> UiResources.resToString(R.string.g_jallator_signin_title)
        GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE -> UiResources.resToString(R.string.g_google_drive_signin_title)
        GallerySourceType.GALLERY_SOURCE_ONEDRIVE -> UiResources.resToString(R.string.g_onedrive_signin_title)
        else -> null
    }
    // This returns a new object rather than changing the receiver, so callers must use the result.
    return GallerySource(this.source, this.icon, title)
}
