/*
 * Multi-type album list adapter with load-more paging: subclasses map each item to a view type,
 * and the adapter hands the binding to the provider registered for that type.
 */
package app.gallery.albums

import com.chad.library.adapter.base.module.LoadMoreModule

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.gallery6.GalleryItem
import com.chad.library.adapter.base.BaseProviderMultiAdapter

abstract class AlbumSectionAdapter<T : GalleryItem>(hideSection: Boolean) : BaseProviderMultiAdapter<T>(null), LoadMoreModule {

    init {
        // Register the album and title item providers
        addItemProvider(AlbumItemProvider<T>(null, null))
        // hideSection is passed through to the title rows, which use it to hide their divider and
        // "view all" link.
        addItemProvider(AlbumTitleDelegate<T>(hideSection))
    }

    abstract fun itemType(item: T): Int

    override fun getItemType(data: List<T>, position: Int): Int {
        // The subclass decides the view type from the item itself, so the same data list can mix
        // cells and title rows.
        return itemType(data[position])
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        super.convert(holder, item)
    }
}
