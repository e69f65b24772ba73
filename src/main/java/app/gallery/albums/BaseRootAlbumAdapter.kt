package app.gallery.albums

import android.widget.EditText
import app.gallery6.GalleryItem
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * The album list of a source's root page: single albums (view type 0), section titles (2), rows
 * holding a horizontal list of albums (3), "view all" rows (4), other albums (5) and the search
 * bar (6). getItemType picks the view type of each item.
 */
abstract class BaseRootAlbumAdapter<T : GalleryItem> : BaseProviderMultiAdapter<T>(), LoadMoreModule {

    var onItemClick: ((T) -> Unit)? = null

    /**
     * Fetches a fresh copy of an album whose cover URL has expired, inside a list row.
     */
    var onLoadItems: (suspend (T) -> T?)? = null

    /**
     * Called with the search bar's field when the keyboard's search action is pressed.
     */
    var onEditorSearch: ((EditText) -> Boolean)? = null

    init {
        addItemProvider(AlbumItemProvider<T>(null) { onItemClick?.invoke(it) })
        addItemProvider(AlbumTitleDelegate<T>(false))
        addItemProvider(
            AlbumsListItemProvider<T>(
                { onItemClick?.invoke(it) },
                { recyclerViewOrNull?.width ?: 0 },
                { onLoadItems?.invoke(it) }
            )
        )
        addItemProvider(ViewAllDelegate<T>())
        addItemProvider(OtherAlbumItemProvider<T>())
        addItemProvider(SearchBarItemProvider<T> { onEditorSearch?.invoke(it) ?: false })
    }

    override fun getItemType(data: List<T>, position: Int): Int = getItemType(data[position])

    abstract fun getItemType(item: T): Int
}
