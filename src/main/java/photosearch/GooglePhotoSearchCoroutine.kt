/*
 * Runs one page of a Google Photos keyword search and shows it in the result fragment. A null
 * keyword argument marks the first page. That page gets a select-all item at its head, may trigger
 * the high-quality dialog, and replaces the adapter list. Later pages refresh the existing
 * select-all items against the grown list and then append. The error or next-page token finally
 * sets the load-more state.
 */
package photosearch

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery7.FragmentViews
import app.googlephoto.GoogleRepository
import app.googlephoto.KeywordSearchCoroutine
import app.pager.HighQualityDialog
import app.ui.binding.GalleryPagingContentBinding
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchResultFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GooglePhotoSearchResultFragment.search(keyword: String?) {
    val ds = GoogleRepository.instance
    val searchKeyword = requireKeyword()
    val searchResult = withContext(Dispatchers.IO) {
        // Requests pages of 50 items on the IO dispatcher, passing keyword as the page position.
        KeywordSearchCoroutine(ds, searchKeyword, 50, keyword)()
    }
    val mediaItems = searchResult.mediaItems.orEmpty()
    val headList: MutableList<GalleryItem> = ArrayList()
    // The first page starts with a select-all item for the keyword
    if (keyword == null && mediaItems.isNotEmpty()) {
        headList.add(0, SimpleGalleryItem(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS, requireKeyword(), mediaItems.size))
    }
    headList.addAll(mediaItems)
    val body = SearchResponseBody(headList.toMutableList(), searchResult.nextPageToken, searchResult.error)
    FragmentViews.showLoading(this, false)
    val binding = viewBinding as? GalleryPagingContentBinding
    binding?.swipeRefreshLayout?.isRefreshing = false
    if (keyword == null) {
        val photos = body.mediaItems.orEmpty()
        val photoList = photos.filterIsInstance<GooglePhotoBean>()
        // Only the first page checks for high-quality print metadata, and the dialog launcher is
        // asked to show the dialog only once.
        if (photoList.any { it.mediaMetadata?.photo?.printMetadata?.isHighQuality == true }) {
            HighQualityDialog.DialogLauncher.showOnce(activity)
        }
        // Each select-all item is rebuilt from the full first-page list; all other items pass
        // through as they are.
        val list = photos.map { if (it is SimpleGalleryItem) updateSelectAllItemData(photos, it) else it }.toMutableList()
        adapter.setList(list)
    } else {
        // Select-all items are rebuilt against the current data plus the new page before that page
        // is appended. For example, 51 shown items and 50 new ones give a 101-item list.
        val currentList = adapter.data + body.mediaItems.orEmpty()
        adapter.data.forEachIndexed { index, item ->
            if (item is SimpleGalleryItem) {
                adapter.setData(index, updateSelectAllItemData(currentList, item))
            }
        }
        adapter.addData(body.mediaItems.orEmpty())
    }
    when {
        body.error != null -> loadMoreFail()
        body.nextPageToken != null -> {
            lastLoadItem = body.nextPageToken
            body.mediaItems?.let { loadMoreComplete(it) }
        }
        else -> {
            body.mediaItems?.let { mediaItems -> loadMoreEnd(mediaItems) }
        }
    }
}
