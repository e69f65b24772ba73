/*
 * Multi-type adapter that registers the plain and the years album tile providers, both sharing the
 * given parent-width and click callbacks. Subclasses decide only each item's type.
 */
package app.gallery.albums

import app.gallery6.GalleryItem
import com.chad.library.adapter.base.BaseProviderMultiAdapter

abstract class BaseAlbumsAdapter<T : GalleryItem>(
    val getParentWidth: () -> Int,
    val onItemClick: (T) -> Unit
) : BaseProviderMultiAdapter<T>() {

    init {
        addItemProvider(
            AlbumItemProvider<T>(
                parentWidthProvider = {
                    getParentWidth()
                },
                onItemClick = {
                    onItemClick(it)
                }
            )
        )
        addItemProvider(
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
    override fun getItemType(data: List<T>, index: Int): Int {
        return getItemType(data[index])
    }

    abstract fun getItemType(item: T): Int

}
