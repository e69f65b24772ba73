/*
 * Applies a ready folder list: stops the refresh spinner, hides the loading and empty views, sets
 * or appends adapter data and reports the load-more state. LocalMainViewOwnerObserver calls it
 * once the view owner exists.
 */
package app.gallery.local

import app.gallery5.GalleryFolder
import app.gallery5.SearchResponseBody2
import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import com.zalrolix.gallerylib.local.fragment.LocalMainPage

internal fun LocalMainPage.localMainEmptySearch(pageNumber: Int?, resultList: List<GalleryFolder>) {
    val dataset = SearchResponseBody2<GalleryFolder, Int>(resultList.toMutableList(), null, null)
    val swipeRefreshLayout = (viewBinding as? GalleryPagingContentBinding)?.swipeRefreshLayout
    swipeRefreshLayout?.isRefreshing = false
    FragmentViews.showLoading(this, false)
    FragmentViews.showEmpty(this, false)
    if (pageNumber == null) {
        adapter.setList(dataset.data)
    } else {
        adapter.addData(dataset.data)
    }
    // Both error and next-page token are null from construction, so this ends in loadMoreEnd().
    if (dataset.error != null) {
        loadMoreFail()
    } else {
        val np = dataset.nextPageToken
        if (np != null) {
            lastLoadItem = np
            loadMoreComplete()
        } else {
            loadMoreEnd()
        }
    }
}
