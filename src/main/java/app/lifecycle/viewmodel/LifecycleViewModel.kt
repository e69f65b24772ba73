package app.lifecycle.viewmodel

import androidx.lifecycle.ViewModel
import app.calendar.filter.ApiClient
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import com.zalrolix.gallerylib.jallator.fragment.JallatorMainPage
import com.zalrolix.gallerylib.jallator.fragment.JallatorSecondPage

/**
 * Loads the albums and photos of the user's previous orders (the JallaTor source) from the shop
 * service, a page at a time, and hands each page to the page that asked for it.
 */
class LifecycleViewModel : ViewModel() {

    /**
     * A null pager is a first load and replaces the list; a page offset appends to it.
     */
    suspend fun fetchAlbums(page: JallatorMainPage, start: Int, sessionKey: String, pager: Int?) {
        val response = ApiClient.instance.albums(start, PAGE_SIZE, sessionKey)
        (page.viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isRefreshing = false
        FragmentViews.showLoading(page, false)
        if (pager == null) page.adapter2.setList(response.data) else page.adapter2.addData(response.data)
        when {
            response.error != null -> page.loadMoreFail()
            response.nextPageToken != null -> {
                page.lastLoadItem = response.nextPageToken
                page.loadMoreComplete(response.data)
            }
            else -> page.loadMoreEnd(response.data)
        }
    }

    /**
     * Photos of the album named by the page id; the last page gets the photo count row.
     */
    suspend fun fetchPhotos(page: JallatorSecondPage, start: Int, sessionKey: String, pager: Int?) {
        val response = ApiClient.instance.album(page.pageId, start, PAGE_SIZE, sessionKey)
        (page.viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isRefreshing = false
        FragmentViews.showLoading(page, false)
        page.handleNewData(response.data, pager == null)
        when {
            response.error != null -> page.loadMoreFail()
            response.nextPageToken != null -> {
                page.lastLoadItem = response.nextPageToken
                page.loadMoreComplete(response.data)
            }
            else -> {
                val header = page.adapter2.data.firstOrNull { it is SimpleGalleryItem } as SimpleGalleryItem?
                header?.let { page.adapter2.addData(PhotosCountItem(GallerySourceType.GALLERY_SOURCE_JALLATOR, it.index)) }
                page.loadMoreEnd(response.data)
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 50
    }
}
