package googlephoto.search

import app.gallery7.FragmentViews
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.fragment.BaseGooglePhotoAlbumsPage
import app.ui.binding.GalleryPagingContentBinding
import kotlinx.coroutines.CancellationException

/**
 * Shows the whole album list at once. A null query replaces the list, and any other query appends
 * to it.
 */
suspend fun searchAlbums(page: BaseGooglePhotoAlbumsPage, query: String?) {
    // The body has no page token, so the result is treated as one final page; a failed load
    // gives an empty body with its error.
    val res = try {
        SearchResponseBody(page.loadAlbums().toMutableList(), null, null)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        SearchResponseBody(mutableListOf(), null, e)
    }

    (page.viewBinding as? GalleryPagingContentBinding)?.swipeRefreshLayout?.isRefreshing = false
    FragmentViews.showLoading(page, false)

    if (query == null) {
        page.adapter.setList(res.mediaItems)
    } else {
        res.mediaItems?.let { page.adapter.addData(it) }
    }

    if (res.error != null) {
        page.loadMoreFail()
    } else {
        if (res.nextPageToken != null) {
            page.lastLoadItem = res.nextPageToken
            page.loadMoreComplete()
        } else {
            page.loadMoreEnd()
        }
    }
}
