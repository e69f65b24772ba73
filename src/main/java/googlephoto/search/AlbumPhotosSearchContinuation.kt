/*
 * Fetches one page of a Google Photos album and renders it into the album photos page. The nested
 * get asks the repository for up to 50 items and, on the first page, puts a title and count header
 * in front. A null query is treated as the first load and replaces the adapter list. Any other
 * query appends to the list and recomputes the existing headers over old plus new items. The
 * paging state then follows the response: an error fails the load, and a next-page token is stored
 * for the next call. Without a token, a count footer is added and paging ends.
 */
package googlephoto.search

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.PhotosCountItem
import app.gallery7.FragmentViews
import app.googlephoto.GoogleRepository
import app.pager.HighQualityDialog
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoAlbumPhotosPage
import app.ui.binding.GalleryPagingContentBinding

suspend fun searchAlbumPhotos(page: GooglePhotoAlbumPhotosPage, query: String?) {
    val sourceType = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS

    suspend fun get(): SearchResponseBody<GalleryItem, String> {
        val body = GoogleRepository.instance.search(SearchRequestBody(page.requireAlbumId(), 50, query))
        val mediaItems = body.mediaItems ?: emptyList()
        val list = ArrayList<GalleryItem>()
        // The first page starts with a header item carrying the album title and item count
        if (query == null && mediaItems.isNotEmpty()) {
            val title = page.albumName
            // The count is this page's size only, so a 50-item first page shows 50 even when the
            // album holds more.
            list.add(0, SimpleGalleryItem(sourceType, title, mediaItems.size))
        }
        list.addAll(mediaItems)
        return SearchResponseBody(list.toMutableList(), body.nextPageToken, body.error)
    }


    val response = get()
    FragmentViews.showLoading(page, false)
    (page.viewBinding as? GalleryPagingContentBinding)?.swipeRefreshLayout?.isRefreshing = false

    if (query == null) {
        val items = response.mediaItems ?: emptyList()

        // Only photo beans are checked, so the header item never triggers the dialog.
        val photoBeans = items.filterIsInstance<GooglePhotoBean>()
        val isAnyHighQuality =
            photoBeans.any { it.mediaMetadata?.photo?.printMetadata?.isHighQuality == true }
        if (isAnyHighQuality) {
            HighQualityDialog.DialogLauncher.showOnce(page.activity)
        }
        page.adapter.setList(items.map {
            when (it) {
                is SimpleGalleryItem -> page.updateSelectAllItemData(items, it)
                else -> it
            }

        }.toMutableList())
    } else {
        val newItems = response.mediaItems ?: emptyList()
        val oldItems = page.adapter.data
        val allItems = oldItems.plus(newItems)
        // Headers are rewritten in place before the append, so their indexes still match the
        // adapter; with 50 old and 50 new items they are recomputed over all 100.
        oldItems.forEachIndexed { index, galleryItem ->
            if (galleryItem is SimpleGalleryItem) {
                val newGalleryItem = page.updateSelectAllItemData(allItems, galleryItem)
                page.adapter.setData(index, newGalleryItem)
            }
        }

        page.adapter.addData(newItems)
    }

    if (response.error != null) {
        page.loadMoreFail()
    } else {
        if (response.nextPageToken != null) {
            page.lastLoadItem = response.nextPageToken
            response.mediaItems?.let { page.loadMoreComplete(it) }
        } else {
            response.mediaItems?.let {
                // The footer takes its value from the first header; with no header, such as after
                // an empty first page, no footer is added.
                val first = page.adapter.data.filterIsInstance<SimpleGalleryItem>().firstOrNull()
                if (first != null) {
                    val countItem = PhotosCountItem(sourceType, first.index)
                    page.adapter.addData(countItem)
                }
                page.loadMoreEnd(it)
            }

        }
    }
}
