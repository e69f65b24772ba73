/*
 * Loads the children of the fragment's current page on the IO dispatcher and hands them to the
 * fragment, then sets its load-more state. Unlike the main-page job, it touches views right after
 * the request without waiting for a view owner. This means it has to be resumed where view access
 * is allowed.
 */
package app.instagram2

import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery7.FragmentViews
import app.instagram3.ChildrenContinuation
import app.instagram3.InstagramManager
import app.ui.binding.GalleryPagingContentBinding
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.zalrolix.gallerylib.instagram.bean.SearchResponseBody
import com.zalrolix.gallerylib.instagram.fragment.InstagramPhotoFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun photoSearchUpdate(fragment: InstagramPhotoFragment, search: String?) {
    val viewModel = fragment.viewmodel
    val pageId = fragment.pageId
    val mediaContinuation: SearchResponseBody =
        withContext(Dispatchers.IO) { ChildrenContinuation.children(InstagramManager.instance, pageId) }
    val binding = fragment.viewBinding as GalleryPagingContentBinding?
    binding?.swipeRefreshLayout?.isRefreshing = false
    FragmentViews.showLoading(fragment, show = false)
    // Copying into a fresh list turns null data into an empty list, and this same list goes to
    // both handleNewData and load-more.
    val mediaList = ArrayList<InstagramBean>()
    mediaList.addAll(mediaContinuation.data ?: ArrayList())
    // The search text is not sent with the request. It only chooses whether handleNewData gets
    // true (null or empty) or false.
    fragment.handleNewData(mediaList, search == null || search.isEmpty())

    val isLoadEnd = mediaContinuation.error != null
    if (isLoadEnd) {
        fragment.loadMoreFail()
    } else {
        val hasMore: Boolean = !mediaContinuation.paging?.next.isNullOrEmpty()
        if (hasMore) {
            fragment.lastLoadItem = mediaContinuation.paging?.next
            fragment.loadMoreComplete(mediaList)
        } else {
            // On the last page, the first SimpleGalleryItem's index is used to append a
            // PhotosCountItem footer before loading ends. If there is no such item, no footer is
            // added.
            val end = fragment.adapter.data.firstOrNull { it is SimpleGalleryItem } as SimpleGalleryItem?
            end?.let {
                val counter = PhotosCountItem(GallerySourceType.GALLERY_SOURCE_INSTAGRAM, end.index)
                fragment.adapter.addData(counter)
            }
            fragment.loadMoreEnd(mediaList)
        }
    }
}
