/*
 * Renders an already-loaded album list on the Google Photos main page inside the view lifecycle's
 * coroutine scope, then marks paging finished.
 */
package googlephoto.search

import app.gallery7.FragmentViews
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoMainPage
import app.ui.binding.GalleryPagingContentBinding
import kotlinx.coroutines.launch

 /**
  * Invoked with the view lifecycle owner and renders the given albums. A null query replaces the
  * list, and any other query replaces it with the accumulated results it delivers.
  */
 class ShowAlbumsAction(private val page: GooglePhotoMainPage, private val query: String?, private val albums: List<Album>) : (LifecycleOwner) -> Unit {
    override fun invoke(viewLifecycleOwner: LifecycleOwner) {
        // Launching in the lifecycle scope cancels the update if that lifecycle is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch {
            // The body has no token and no error, so the checks below always reach loadMoreEnd.
            val res = SearchResponseBody(albums, null, null)
            (page.viewBinding as? GalleryPagingContentBinding)?.swipeRefreshLayout?.isRefreshing = false
            FragmentViews.showLoading(page, false)
            // The empty view is hidden even when the album list is empty.
            FragmentViews.showEmpty(page, false)

            if (query == null) {
                page.adapter.setList(res.mediaItems)
            } else {
                res.mediaItems?.let { page.adapter.setList(it) }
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
    }
}
