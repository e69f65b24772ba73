package app.gallery.albums

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.gallery6.GalleryItem
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import q6.d_2

abstract class AlbumSectionAdapter<T : GalleryItem>(hideSection: Boolean) : BaseProviderMultiAdapter<T>(null), d_2 {

    init {
        // Register the album and title item providers
        y(AlbumItemProvider<T>(null, null))
        y(AlbumTitleDelegate<T>(hideSection))
    }

    abstract fun itemType(item: T): Int

    /**
     * The row's view type comes from itemType, so it must match the type of a provider registered
     * in init.
     */
    override fun A(position: Int, data: List<T>): Int {
        return itemType(data[position])
    }

    override fun g(holder: BaseViewHolder, item: T) {
        super.g(holder, item)
    }
}
