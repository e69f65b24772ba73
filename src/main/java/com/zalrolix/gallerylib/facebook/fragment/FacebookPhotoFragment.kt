/*
 * Lists Facebook photos in a grid adapter, loading pages through a GraphRequest cursor and
 * refreshing single items whose image URLs have expired. loadData starts a search with the given
 * cursor. urlExpired fetches a fresh copy of one bean off the main thread and swaps it into the
 * adapter. The fragment is registered as an ItemBus listener only between onStart and onStop.
 */
package com.zalrolix.gallerylib.facebook.fragment

import gallery.adapter.GalleryItemAdapter
import androidx.fragment.app.activityViewModels
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import app.events.ItemBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import kotlinx.coroutines.launch
import app.gallery.search.search
import app.facebook.PhotoFetcher
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.facebook.FacebookRepository
import app.gallery7.FragmentViews
import app.photos.PhotosViewModel

class FacebookPhotoFragment : BasePhotoFragment<GraphRequest, Any>(), ItemBus.ItemListener {
    override fun getGallerySource() = GallerySourceType.GALLERY_SOURCE_FACEBOOK

    val viewModel: PhotosViewModel by activityViewModels()
    val adapter = GalleryItemAdapter()
    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter

    /**
     * A null cursor means a first load, so the loading indicator is shown and the list is cleared
     * before searching; a non-null cursor skips both, leaving current items in place.
     */
    override fun loadData(next: GraphRequest?) {
        if (next == null) {
            FragmentViews.showLoading(this, true)
        }
        if (next == null) adapter.setList(null)
        launch {
            search(next)
        }
    }

    override fun urlExpired(item: GalleryItem) {
        // Only FacebookBean items with a non-null id can be fetched again; any other item is
        // ignored.
        if (item !is FacebookBean) return

        val id = item.id

        if (id == null) return
        launch {
            // The fetch runs on Dispatchers.IO, and a null result ends the coroutine without
            // touching the list.
            val fb = withContext(Dispatchers.IO) {
                PhotoFetcher(FacebookRepository.instance, id).fetchPhoto()
            } ?: return@launch

            // The index is looked up after the fetch because the list may have been cleared or
            // changed while waiting; -1 means the item is gone, so nothing is replaced.
            val i = adapter.data.indexOf(item)

            if (i < 0) return@launch

            // Any exception from replacing or notifying is swallowed, and the old item stays as it
            // was.
            try {
                adapter.data[i] = fb
                adapter.notifyItemChanged(i)
            } catch (_: Exception) {

            }
        }
    }

    override fun onStart() {
        super.onStart()
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }
}
