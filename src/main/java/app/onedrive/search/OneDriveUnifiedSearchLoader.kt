/*
 * Fetches a page of OneDrive search results for a OneDriveUnifiedFragment and applies it once the
 * fragment has a view owner. A later page of a folder-only page calls the repository directly on
 * the IO dispatcher with a folder filter. A load without a cursor asks the view model for photos
 * and folders, and any other later page asks it for photos only. The result is then applied in the
 * view owner's lifecycleScope, which clears the loading indicators and, on success, sets the data,
 * the item decoration flag and the paging state on the fragment.
 */
package app.onedrive.search

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.onedrive.fragment.OneDriveUnifiedFragment
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.PhotosCountItem
import app.gallery7.FragmentViews
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import com.onedrive.sdk.extensions.IItemCollectionRequestBuilder
import com.onedrive.sdk.options.QueryOption
import onedrive.SharedOneDriveRepository
import onedrive.searchFolderCoroutine
import app.ui.binding.GalleryPagingContentBinding

class OneDriveUnifiedSearchLoader(
    private val cursor: IItemCollectionRequestBuilder?,
    private val fragment: OneDriveUnifiedFragment,
) {

    suspend operator fun invoke() {
        // The cursor itself serves as the next-page request, narrowed by the OData query option
        // filter=folder ne null.
        val res = if(cursor != null && fragment.pureFolderPage) {
            val pageId = fragment.pageId
            val instance = SharedOneDriveRepository.instance
            val nextPageLink = cursor
            val key = "filter"
            val value = "folder ne null"
            val options = listOf(QueryOption(key, value))
            withContext(Dispatchers.IO) { instance.searchFolderCoroutine(nextPageLink, pageId, options) }
        } else if(cursor == null) {
            val viewModel = fragment.viewModel
            val pageId = fragment.pageId
            viewModel.searchPhotoAndFolder(pageId, null)
        } else {
            val viewModel = fragment.viewModel
            val pageId = fragment.pageId
            viewModel.searchPhotos(pageId, cursor)
        }

        // Each call adds an observer that applies the result once, on the first available view.
        FragmentViews.onFirstViewOwner(fragment) { owner ->
            owner.lifecycleScope.launch {
                // Running in the owner's lifecycleScope ties this UI work to that view's
                // lifecycle.
                FragmentViews.showLoading(fragment, false)
                (fragment.viewBinding as GalleryPagingContentBinding?)
                    ?.swipeRefreshLayout?.isRefreshing = false
                // On error nothing reaches the adapter; only loadMoreFail is signalled.
                if (res.error != null) {
                    fragment.loadMoreFail()
                } else {
                    val data = ArrayList<GalleryItem>()
                    data.addAll(res.data)
                    val firstItem = data.firstOrNull()
                    // Decoration is turned off only when the first item is an image. For example,
                    // a page starting with a folder gives true, a page starting with a photo gives
                    // false, and an empty page gives true.
                    fragment.itemDecorationEnabled = !(firstItem != null && firstItem.isImageType())
                    // The second argument tells handleNewData whether this was a load without a
                    // cursor.
                    fragment.handleNewData(data, cursor == null, fragment.itemDecorationEnabled)
                    FragmentViews.showEmpty(fragment, fragment.adapter.data.isEmpty())
                    val next = res.nextPageToken
                    if (next == null) {
                        // On the last page a PhotosCountItem is appended, using the index of the
                        // first SimpleGalleryItem. If the adapter has none, no count item is
                        // added.
                        val first: SimpleGalleryItem? = fragment.adapter.data.firstOrNull {
                            it is SimpleGalleryItem
                        } as? SimpleGalleryItem
                        first?.let {
                            val countItem = PhotosCountItem(GallerySourceType.GALLERY_SOURCE_ONEDRIVE, it.index)
                            fragment.adapter.addData(countItem)
                        }
                        fragment.loadMoreEnd(data)
                    } else {
                        // Keeps the next-page token on the fragment for the following load.
                        fragment.lastLoadItem = next
                        fragment.loadMoreComplete(data)
                    }
                }
            }
        }
    }
}
