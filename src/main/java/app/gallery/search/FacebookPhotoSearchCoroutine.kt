/*
 * Fetches one page of a Facebook page's photos through the view model and applies it to the
 * fragment's list. It stops the refresh spinner and the loading view, then passes a copy of the
 * page to handleNewData. The page's error, next-page token or the lack of both then decides
 * whether paging fails, continues from the stored token, or ends with a count record added.
 */
package app.gallery.search

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.PhotosCountItem
import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.fragment.FacebookPhotoFragment

internal suspend fun FacebookPhotoFragment.search(request: GraphRequest?) {
    val pagingData = viewModel.photos(pageId, request = request)
    val binding = viewBinding as? GalleryPagingContentBinding
    binding?.swipeRefreshLayout?.isRefreshing = false
    FragmentViews.showLoading(this, false)

    val adapterList: MutableList<GalleryItem> = ArrayList()
    adapterList.addAll(pagingData.data)

    // A null request marks this as the first page, so handleNewData is told to treat it as a fresh
    // load.
    handleNewData(adapterList, request == null)

    when {
        pagingData.error != null -> loadMoreFail()
        // The token is kept in lastLoadItem so that the next load-more call can continue from this
        // page.
        pagingData.nextPageToken != null -> { lastLoadItem = pagingData.nextPageToken; loadMoreComplete(adapterList) }
        else -> {
            // On the last page, a count record takes the index of the first SimpleGalleryItem in
            // adapter.data. It is skipped when there is none.
            val firstItem = adapter.data.filterIsInstance<SimpleGalleryItem>().firstOrNull()
            if (firstItem != null) {
                val record = PhotosCountItem(GallerySourceType.GALLERY_SOURCE_FACEBOOK, firstItem.index)
                adapter.addData(record)
            }
            loadMoreEnd(adapterList)
        }
    }
}
