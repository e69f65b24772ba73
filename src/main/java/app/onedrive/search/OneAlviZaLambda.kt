/*
 * Loads one page of OneDrive photo search results for a OneDrivePhotoFragment and applies it to
 * the fragment's list. It fetches through the fragment's view model with its pageId and the given
 * cursor, then clears the loading indicators and hands the items to the fragment. Last comes the
 * paging state: failure, end of results, or more to come. A null cursor is passed to handleNewData
 * as true.
 */
package app.onedrive.search

import com.zalrolix.gallerylib.onedrive.fragment.OneDrivePhotoFragment
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.PhotosCountItem
import app.gallery7.FragmentViews
import com.onedrive.sdk.extensions.IItemCollectionRequestBuilder
import app.ui.binding.GalleryPagingContentBinding

class OneAlviZaLambda(private val fragment: OneDrivePhotoFragment, private val cursor: IItemCollectionRequestBuilder?) {

    suspend operator fun invoke() {
        val viewModel = fragment.viewModel
        val pageId = fragment.pageId
        val res = viewModel.searchPhotos(pageId, cursor)

        FragmentViews.showLoading(fragment, false)
        (fragment.viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isRefreshing = false
        val data = ArrayList<GalleryItem>()
        data.addAll(res.data)
        // The data is handed over and the empty state is refreshed before the error check, so a
        // failed response still goes through handleNewData.
        fragment.handleNewData(data, cursor == null)
        FragmentViews.showEmpty(fragment, fragment.adapter.data.isEmpty())
        if (res.error != null) {
            fragment.loadMoreFail()
        } else {
            val next = res.nextPageToken
            if (next == null) {
                // On the last page a PhotosCountItem is appended, using the index of the first
                // SimpleGalleryItem in the adapter. If there is none, nothing is appended.
                val first: SimpleGalleryItem? = fragment.adapter.data.firstOrNull {
                    it is SimpleGalleryItem
                } as? SimpleGalleryItem
                first?.let {
                    val countItem = PhotosCountItem(GallerySourceType.GALLERY_SOURCE_ONEDRIVE, it.index)
                    fragment.adapter.addData(countItem)
                }
                fragment.loadMoreEnd(data)
            } else {
                // Keeps the next-page token on the fragment for a following load.
                fragment.lastLoadItem = next
                fragment.loadMoreComplete(data)
            }
        }
    }
}
