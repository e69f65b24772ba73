package app.gallery.albums

import app.gallery6.GalleryItem
import com.chad.library.adapter.base.BaseProviderMultiAdapter

abstract class BaseAlbumsAdapter<T : GalleryItem>(
    val getParentWidth: () -> Int,
    val onItemClick: (T) -> Unit
) : BaseProviderMultiAdapter<T>(0) {

    init {
        // Both providers share the same width source and click handler.
        y(
            AlbumItemProvider<T>(
                parentWidthProvider = {
                    getParentWidth()
                },
                onItemClick = {
                    onItemClick(it)
                }
            )
        )
        y(
            YearsAlbumItemProvider<T>(
                parentWidthProvider = {
                    getParentWidth()
                },
                onItemClick = {
                    onItemClick(it)
                }
            )
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun A(index: Int, data: MutableList<out T>): Int {
        // Throws if index is outside data.
        return getItemType(data[index])
    }

    abstract fun getItemType(item: T): Int

}
