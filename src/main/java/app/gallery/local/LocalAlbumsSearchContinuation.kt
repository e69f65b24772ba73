/*
 * Loads the local albums, stops the refresh spinner and loading view, then puts the albums into
 * the page's adapter and reports the load-more state; a null album result becomes an empty list.
 */
package app.gallery.local

import app.gallery5.GalleryFolder
import app.gallery5.SearchResponseBody2
import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import com.zalrolix.gallerylib.local.fragment.BaseLocalAlbumsPage

internal suspend fun (BaseLocalAlbumsPage).searchLocalAlbums(pageNumber: Int?) {
    val albums = loadAlbums()
    val dataset = SearchResponseBody2<GalleryFolder, Int>(albums.orEmpty().toMutableList(), null, null)
    val swipeRefreshLayout = (viewBinding as? GalleryPagingContentBinding)?.swipeRefreshLayout
    swipeRefreshLayout?.isRefreshing = false
    FragmentViews.showLoading(this, false)
    // A null page number replaces the adapter list; any other value appends.
    if (pageNumber == null) {
        adapter.setList(dataset.data)
    } else {
        adapter.addData(dataset.data)
    }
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
