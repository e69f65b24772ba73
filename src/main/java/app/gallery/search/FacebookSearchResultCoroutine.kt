/*
 * Shows one page of album results. It stops the refresh and loading indicators, updates adapter2,
 * and then settles the load-more state from the page's error or token.
 */
package app.gallery.search

import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.bean.Album
import com.zalrolix.gallerylib.facebook.bean.SearchResponseBody
import com.zalrolix.gallerylib.facebook.fragment.FacebookMainPage

internal suspend fun FacebookMainPage.applySearchResult(request: GraphRequest?, body: SearchResponseBody<Album>) {
    val binding = viewBinding as? GalleryPagingContentBinding
    binding?.swipeRefreshLayout?.isRefreshing = false
    FragmentViews.showLoading(this, false)
    // A null request means a first load, so the list is replaced; later pages are appended.
    if (request == null) adapter2.setList(body.data) else adapter2.addData(body.data)
    when {
        body.error != null -> loadMoreFail()
        // The token is kept so that the next page request can continue from here.
        body.nextPageToken != null -> { lastLoadItem = body.nextPageToken; loadMoreComplete() }
        else -> loadMoreEnd()
    }
}
