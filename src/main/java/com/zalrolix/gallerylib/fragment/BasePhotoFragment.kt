/*
 * Shows a paged photo grid for one album, with an optional full-width header item at the top of
 * the list. handleNewData either rebuilds the list with that header on refresh, or appends a page
 * and then recomputes the header. The select-all click in init and the grid span lookup both read
 * the header from position 0. Because isBeanInGroup accepts every photo, the header's group always
 * covers the whole list.
 */
package com.zalrolix.gallerylib.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.fpuk.R
import com.viewpagerindicator.GalleryFlags
import app.gallery6.GalleryItem
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.PhotosCountItem
import app.activity.tracker.GalleryManager

abstract class BasePhotoFragment<NXT : Any, RES : Any> : BaseGalleryContentPagingFragment<GalleryItem, NXT, RES>() {

    final override fun getExtraTag(): String = albumName

    open val pageId: String
        get() = requireNotNull(arguments?.getString("param_page_id")) {
            "pageId is Null"
        }

    final override fun isBeanInGroup(group: SimpleGalleryItem, bean: GalleryItem): Boolean = true
    /**
     * Taps on the header are ignored, while photo taps go to the base handling.
     */
    override fun onItemSelected(item: GalleryItem, position: Int) {
        when (item) {
            is SimpleGalleryItem -> {}

            else -> super.onItemSelected(item, position)
        }
    }

    final override fun getAlbumName(item: GalleryItem?): String = albumName

    override fun getPageType(): PageType = PageType.PAGE_SECONDARY

    /**
     * When isRefresh is true the adapter contents are replaced; otherwise newData is appended to
     * what is already shown.
     */
    fun handleNewData(newData: List<GalleryItem>, isRefresh: Boolean, clearAlbumData: Boolean = false) {
        if (isRefresh) {
            val newList = mutableListOf<GalleryItem>()
            val isAddAlbumHeader = albumName.isNotEmpty() || GalleryFlags.multiSelect
            // No header for empty data or when clearAlbumData is set, so an empty refresh leaves
            // an empty list. A header also needs a non-empty albumName or GalleryFlags.multiSelect.
            if (newData.isNotEmpty() && !clearAlbumData && isAddAlbumHeader) {
                // The header carries newData.size, so a refresh with 30 photos yields a 31-item
                // list with the header at index 0.
                newList.add(SimpleGalleryItem(getGallerySource(), albumName, newData.size))
            }
            newList.addAll(newData)
            adapter2.setList(newList)
        } else {
            adapter2.addData(newData)
            // The header is rebuilt from the grown list only when position 0 holds one, so its
            // count and select-all state follow each appended page.
            val header = adapter2.data.firstOrNull()
            if (header !== null && header is SimpleGalleryItem) {
                val newHeader = updateSelectAllItemData(adapter2.data, header)
                adapter2.setData(0, newHeader)
            }
        }
    }

    final override fun init() {
        super.init()
        // The view id has to be registered before the child click listener below can receive
        // clicks on it.
        adapter2.addChildClickViewIds(R.id.tv_select_all)
        adapter2.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.tv_select_all -> {
                    val list = adapter2.data
                    val item = list.firstOrNull()
                    // Every photo belongs to the header's group, so this selects or clears them all.
                    if (item !== null && item is SimpleGalleryItem) {
                        selectGroupItems(item)
                    }
                }

                else -> {}
            }
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(
            requireContext(),
            GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
        )
        // Header and count rows take the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = when {
                // Spanning spanCount columns puts these items on a row of their own, while a photo
                // in a 4-column grid takes one of the four.
                adapter2.getItemOrNull(position) is SimpleGalleryItem -> layoutManager.spanCount
                adapter2.getItemOrNull(position) is PhotosCountItem -> layoutManager.spanCount
                else -> 1
            }
        }
        return layoutManager
    }

}
