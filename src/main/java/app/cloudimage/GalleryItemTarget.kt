/*
 * Listens to a Glide load for one gallery item. It records the decoded drawable's size when the
 * item lacks one. It announces the item on ItemBus when the failure kind is EXPIRED, or NOT_FOUND
 * for a OneDrive item.
 */
package app.cloudimage

import android.graphics.drawable.Drawable
import app.events.ItemBus
import app.gallery6.GalleryItem
import app.gallery7.LoadErrorKind
import app.gallery7.error
import app.onedrive.model.OneDriveGalleryItem
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GalleryItemTarget(item: GalleryItem) : RequestListener<Drawable> {
    private val item = item

    override fun onResourceReady(
        resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
    ): Boolean {
        // A zero or negative width or height counts as unknown, and known sizes are never
        // overwritten.
        if (item.galleryWidth <= 0 || item.galleryHeight <= 0) {
            item.galleryWidth = resource.intrinsicWidth
            item.galleryHeight = resource.intrinsicHeight
        }
        // Returning false leaves Glide to deliver the resource to the target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // Any other error kind, or a null exception, notifies nothing, and returning false lets
        // the target handle the failure.
        if (e?.error() == LoadErrorKind.EXPIRED) {
            ItemBus.notifyItemChanged(item)
        } else if (e?.error() == LoadErrorKind.NOT_FOUND) {
            when (item) {
                is OneDriveGalleryItem -> {
                    ItemBus.notifyItemChanged(item)
                }
            }
        }
        return false
    }
}
