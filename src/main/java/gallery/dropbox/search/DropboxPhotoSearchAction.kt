/*
 * Runs one page of a Dropbox photo search for a fragment and feeds the result into the fragment's
 * paging list. The search is fetched on the IO dispatcher, then the refresh and loading indicators
 * are turned off and the items are handed to the fragment. The response then sets the paging
 * state: an error marks the load as failed, a missing next-page token ends paging after a count
 * row, and otherwise the token is stored.
 */
package gallery.dropbox.search

import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GallerySourceType
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem
import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import com.zalrolix.gallerylib.dropbox.fragment.DropboxPhotoFragment
import dropbox.DropboxRepositoryV2
import dropbox.SearchPhotoCoroutine
import gallery.dropbox.SearchResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropboxPhotoSearchAction(private val fragment: DropboxPhotoFragment, private val query: String?) {

    suspend fun run() {
        val fragment = fragment
        val viewModel = fragment.viewModel
        val pageId = fragment.pageId
        val repo = DropboxRepositoryV2.instance
        // Search runs on the IO dispatcher.
        val response = withContext(Dispatchers.IO) {
            SearchPhotoCoroutine(query, repo, pageId, 50)()
        }

        val viewBinding = fragment.viewBinding as GalleryPagingContentBinding?
        viewBinding?.swipeRefreshLayout?.isRefreshing = false
        FragmentViews.showLoading(fragment, false)

        // The loader is cleared on a first load before the new items are handed over.
        if (query == null) fragment.pageLoader.setList(null)
        val items = ArrayList<GalleryItem>()
        items.addAll(response.data)
        // Both a null and an empty query count as new data, while the loader above is cleared only
        // for null.
        val isNewData = query.isNullOrEmpty()
        fragment.handleNewData(items, isNewData)

        when {
            response.error != null -> {
                fragment.loadMoreFail()
            }
            else -> {
                // With no next-page token, a count row built from the index of the first
                // SimpleGalleryItem is appended; if no such item exists, paging still ends.
                if (response.nextPageToken == null) {
                    val firstSimpleItem = fragment.pageLoader.data.firstOrNull { it is SimpleGalleryItem }
                    (firstSimpleItem as? SimpleGalleryItem)?.let {
                        val countItem = PhotosCountItem(GallerySourceType.GALLERY_SOURCE_DROPBOX, it.index)
                        fragment.pageLoader.addData(countItem)
                    }
                    fragment.loadMoreEnd(items)
                } else {
                    // The token is stored on the fragment as lastLoadItem before the load is
                    // completed.
                    fragment.lastLoadItem = response.nextPageToken
                    fragment.loadMoreComplete(items)
                }
            }
        }
    }
}
