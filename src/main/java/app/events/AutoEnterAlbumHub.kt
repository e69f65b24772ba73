/*
 * Keeps an insertion-ordered listener set for requests to open an album automatically; nothing
 * here notifies it, so callers iterate it.
 */
package app.events

import android.os.Bundle
import app.gallery6.GallerySourceType

object AutoEnterAlbumHub {

    interface AutoEnterAlbumListener {
        fun autoEnterAlbum(galleryType: GallerySourceType, pageId: String?, bundle: Bundle?, position: Int)
    }

    val autoEnterListeners = LinkedHashSet<AutoEnterAlbumListener>()

}
