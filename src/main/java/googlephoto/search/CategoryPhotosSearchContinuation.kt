/*
 * Fetches one page of Google Photos items for the page's category and renders it through adapter2.
 * The nested get runs the repository search on the IO dispatcher and tags each returned item with
 * the category. On the first page it also prepends a header with the category's display name and
 * count. A null query replaces the list, after a one-time high-quality dialog if any photo needs
 * it; any other query appends and recomputes existing headers over old plus new items. Paging then
 * fails on error, stores the next-page token when one comes back, or ends.
 */
package googlephoto.search

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery7.FragmentViews
import app.googlephoto.GoogleRepository
import app.pager.HighQualityDialog
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoCategoryPhotosPage
import app.ui.binding.GalleryPagingContentBinding
import gallery.googlephoto.category.displayName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun searchCategoryPhotos(page: GooglePhotoCategoryPhotosPage, query: String?) {
    val category = page.category


    suspend fun get(): SearchResponseBody<GalleryItem, String> {
        val repository = GoogleRepository.instance
        // Only the search runs on the IO dispatcher; the adapter updates below run back in the
        // caller's context.
        val body = withContext(Dispatchers.IO) {
            repository.searchByCategory(category, 50, query)
        }
        val mediaItems = body.mediaItems ?: emptyList()
        val list = ArrayList<GalleryItem>()
        // The first page starts with a header item carrying the category title and item count
        if (query == null && mediaItems.isNotEmpty()) {
            val title = category.displayName()
            val item: GalleryItem =
                SimpleGalleryItem(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS, title, mediaItems.size)
            // The header carries the category tag too, like every media item below.
            item.tag = category
            list.add(0, item)
        }
        mediaItems.forEach { it.tag = category }
        list.addAll(mediaItems)
        return SearchResponseBody(list.toMutableList(), body.nextPageToken, body.error)

    }

    val response = get()
    FragmentViews.showLoading(page, false)
    (page.viewBinding as? GalleryPagingContentBinding)?.swipeRefreshLayout?.isRefreshing = false

    if (query == null) {
        val items = response.mediaItems ?: emptyList()

        val photoBeans = items.filterIsInstance<GooglePhotoBean>()
        val isAnyHighQuality =
            photoBeans.any { it.mediaMetadata?.photo?.printMetadata?.isHighQuality == true }
        if (isAnyHighQuality) {
            HighQualityDialog.DialogLauncher.showOnce(page.activity)
        }
        page.adapter2.setList(items.map {
            when (it) {
                is SimpleGalleryItem -> page.updateSelectAllItemData(items, it)
                else -> it
            }

        }.toMutableList())
    } else {
        val newItems = response.mediaItems ?: emptyList()
        val oldItems = page.adapter2.data
        val allItems = oldItems.plus(newItems)
        // Only positions that already exist are rewritten, so indexes stay valid before the new
        // items are appended.
        oldItems.forEachIndexed { index, galleryItem ->
            if (galleryItem is SimpleGalleryItem) {
                val newGalleryItem = page.updateSelectAllItemData(allItems, galleryItem)
                page.adapter2.setData(index , newGalleryItem)
            }
        }

        page.adapter2.addData(newItems)
    }

    if (response.error != null) {
        page.loadMoreFail()
    } else {
        if (response.nextPageToken != null) {
            page.lastLoadItem = response.nextPageToken
            response.mediaItems?.let { page.loadMoreComplete(it) }
        } else {
            // Unlike the album page, no count footer is appended when paging ends.
            response.mediaItems?.let { page.loadMoreEnd(it) }
        }
    }
}
