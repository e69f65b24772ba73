package app.gallery.albums

import com.chad.library.adapter.base.provider.BaseItemProvider

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import app.pager.LinearSpacingDecoration
import app.events.ItemBus
import app.gallery5.GalleryFolder
import app.gallery6.GalleryItem
import kotlinx.coroutines.launch
import app.gallery7.UiResources

/**
 * Adapter qui contient une liste ([RecyclerView]) d'albums [GalleryFolder] ou [Album].
 * @param onItemClick clic quand l'utilisateur clique sur un individuellement album.
 * @param getParentWidth largeur du parent pour dimensionner les albums individuels.
 */
class AlbumsListItemProvider<T : GalleryItem>(
    val onItemClick: (T) -> Unit,
    val getParentWidth: () -> Int,
    val getNewDataOnUrlExpired: suspend (item: T) -> T?
) : BaseItemProvider<T>(), ItemBus.ItemListener {
    /**
     * One decoration instance is shared by every bound list, so it can be found and removed again.
     */
    private val itemDecoration = LinearSpacingDecoration(UiResources.getDp(8f).toInt())
    private val viewHolders = mutableSetOf<BaseViewHolder>()

    override fun convert(helper: BaseViewHolder, item: T) {
        val galleryItem = item as GalleryItem
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerview).apply {
            // Removing before adding keeps a rebound, recycled RecyclerView from collecting
            // duplicate spacing.
            removeItemDecoration(itemDecoration)
            addItemDecoration(itemDecoration)
        }
        if (galleryItem is GalleryFolder) {
            // Liste d'albums locaux.
            if (recyclerView.adapter == null) {
                val albumAdapterList = FolderListAdapter(
                    {
                        getParentWidth()
                    },
                    {
                        // When the client selects an individual album.
                        onItemClick(it as T)
                    }
                )
                recyclerView.adapter = albumAdapterList
            }
            ((recyclerView.adapter as? FolderListAdapter))?.setList(galleryItem.folders.orEmpty())
        } else if (galleryItem is Album) {
            // Liste d'albums de la librairie Google Photos.
            if (recyclerView.adapter == null) {
                val albumAdapterList = AlbumListAdapter(
                    {
                        getParentWidth()
                    },
                    {
                        // When the client selects an individual album.
                        onItemClick(it as T)
                    }
                )
                recyclerView.adapter = albumAdapterList
            }
            ((recyclerView.adapter as? AlbumListAdapter))?.setList(galleryItem.albums)
        }
    }

    override val layoutId: Int get() = R.layout.g_item_albums_list

    override val itemViewType: Int get() = 3

    /**
     * Notified when a holder is attached to the window.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Holders are kept, and the bus listened to, only while their views are attached; urlExpired
        // relies on both.
        viewHolders.add(holder)
        if (viewHolders.size == 1) ItemBus.addListener(this)
    }

    /**
     * Notified when a holder is detached from the window.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Dropping the holder on detach makes urlExpired ignore events for views that are off
        // screen.
        viewHolders.remove(holder)
        if (viewHolders.isEmpty()) ItemBus.removeListener(this)
    }

    /**
     * If the item whose URL expired is one of the inner elements of this composite item,
     * refresh it inside the inner adapter.
     */
    override fun urlExpired(item: GalleryItem) {
        // Only Album entries are refreshed; GalleryFolder items are ignored.
        if (item !is Album) return
        for (viewHolder in viewHolders.toList()) {
            // Retrieve the inner recycler view.
            val recyclerView = viewHolder.getView<RecyclerView>(R.id.recyclerview)
            // Without a lifecycle owner there is no scope to run the fetch in, so nothing is
            // refreshed.
            val viewLifecycleOwner = recyclerView.findViewTreeLifecycleOwner() ?: continue
            val itemsCoroutineScope = viewLifecycleOwner.lifecycleScope
            val albumAdapter = (recyclerView.adapter as? AlbumListAdapter) ?: continue
            val index = albumAdapter.getItemPosition(item)
            // A negative result stops the refresh before any fetch starts.
            if (index < 0) continue
            // Fetch fresh data for the expired album and replace it in the inner adapter.
            itemsCoroutineScope.launch {
                // A null result leaves the expired entry in place.
                val newItem = getNewDataOnUrlExpired(item as T) ?: return@launch
                // The list may have been rebound during the fetch, so the album is looked up again.
                val currentIndex = albumAdapter.getItemPosition(item)
                if (currentIndex >= 0) albumAdapter.setData(currentIndex, newItem as Album)
            }
        }
    }
}
