package app.cloudimage

import android.graphics.drawable.Drawable
import app.events.ItemBus
import app.gallery6.GalleryItem
import app.gallery7.LoadErrorKind
import app.gallery7.error
import app.onedrive.model.OneDriveGalleryItem
import com.bumptech.glide.load.engine.GlideException
import belnotia.Target

class GalleryItemTarget(item: GalleryItem) : Target<Drawable> {
    private val item = item

    override fun onResourceReady(resource: Drawable) {
        // Fills in the item's size from the drawable only when either dimension is zero or
        // negative. A known size is kept.
        if (item.galleryWidth <= 0 || item.galleryHeight <= 0) {
            item.galleryWidth = resource.intrinsicWidth
            item.galleryHeight = resource.intrinsicHeight
        }
    }

    override fun onLoadFailed(e: GlideException?) {
        // EXPIRED notifies for any item, NOT_FOUND only for OneDrive items. Other errors and a
        // null exception do nothing.
        if (e?.error() == LoadErrorKind.EXPIRED) {
            ItemBus.notifyItemChanged(item)
        } else if (e?.error() == LoadErrorKind.NOT_FOUND) {
            when (item) {
                is OneDriveGalleryItem -> {
                    ItemBus.notifyItemChanged(item)
                }
            }
        }
    }
}
