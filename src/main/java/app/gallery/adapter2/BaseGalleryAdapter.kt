package app.gallery.adapter2

import app.gallery6.GalleryItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseGalleryAdapter<T: GalleryItem> : com.chad.library.adapter.base.BaseProviderMultiAdapter<T>(), q6.d_2 {

    // Falls back to the unknown view type (-1) when the type can't be resolved
    override fun A(index: Int, data: List<T>): Int {
        // An out-of-range index is caught too, so a stale position maps to -1 instead of crashing.
        return try {
            resolveItemType(data[index])
        } catch (e: Exception) {
            -1
        }
    }

    abstract fun resolveItemType(item: T): Int

    init {
        y(TitleItemProvider<T>())
        y(PhotosCountProvider<T>())
        y(PhotoItemProvider<T>())
        y(AlbumItemProvider<T>())
        y(UnknownItemProvider<T>())
    }

    /**
     * Final so subclasses cannot change g; it only delegates to super.
     */
    final override fun g(holder: BaseViewHolder, item: T) {
        super.g(holder, item)
    }
}
