/*
 * Multi-type gallery adapter with load-more that sends each item to one of five registered
 * providers by the view type a subclass resolves.
 */
package app.gallery.adapter2

import com.chad.library.adapter.base.module.LoadMoreModule

import app.gallery6.GalleryItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseGalleryAdapter<T: GalleryItem> : com.chad.library.adapter.base.BaseProviderMultiAdapter<T>(), LoadMoreModule {

    // Falls back to the unknown view type (-1) when the type can't be resolved
    override fun getItemType(data: List<T>, index: Int): Int {
        return try {
            resolveItemType(data[index])
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Return 0 for title, 1 for count, 2 for photo, 3 for album or -1; an exception thrown here
     * also maps to -1.
     */
    abstract fun resolveItemType(item: T): Int

    init {
        addItemProvider(TitleItemProvider<T>())
        addItemProvider(PhotosCountProvider<T>())
        addItemProvider(PhotoItemProvider<T>())
        addItemProvider(AlbumItemProvider<T>())
        addItemProvider(UnknownItemProvider<T>())
    }

    /**
     * Final, so binding always goes through provider dispatch.
     */
    final override fun convert(holder: BaseViewHolder, item: T) {
        super.convert(holder, item)
    }
}
