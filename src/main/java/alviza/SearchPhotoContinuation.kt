/*
 * Finishes a Google Drive photo search on the fragment by awaiting the view model's result for the
 * current page, stopping the loading and pull-to-refresh indicators, handing the items to the list
 * and then settling paging state. An error marks load-more as failed. An empty next-page token
 * ends paging and may append a photo count footer. Otherwise the token is kept in lastLoadItem for
 * the next request.
 */
package alviza

import com.zalrolix.gallerylib.googledrive.fragment.GoogleDrivePhotoFragment
import app.ui.binding.GalleryPagingContentBinding
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.PhotosCountItem
import app.gallery7.FragmentViews

suspend fun GoogleDrivePhotoFragment.searchPhotoContinuation(keyword: String?) {
    val disk = viewmodel.searchPhoto(pageId, keyword)
    FragmentViews.showLoading(this, false)

    val binding = viewBinding as GalleryPagingContentBinding?
    binding?.swipeRefreshLayout?.isRefreshing = false

    val items = arrayListOf<GalleryItem>()
    items.addAll(disk.items)
    // clear is true for a null or empty keyword, so "" gives true and "cat" gives false.
    val clear = keyword.isNullOrEmpty()
    handleNewData(items, clear)
    FragmentViews.showEmpty(this@searchPhotoContinuation, adapter.data.isEmpty())

    if (disk.error != null) {
        loadMoreFail()
    } else {
        val newToken = disk.nextPageToken
        if (newToken.isNullOrEmpty()) {
            // The footer takes its index from the first SimpleGalleryItem in the adapter; with
            // none present no footer is added.
            val simpleItem = adapter.data.firstOrNull { it is SimpleGalleryItem } as? SimpleGalleryItem

            if (simpleItem != null) {
                val countItem = PhotosCountItem(
                    GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE,
                    simpleItem.index,
                )
                adapter.addData(countItem)
            }
            loadMoreEnd(items)
        } else {
            lastLoadItem = disk.nextPageToken
            loadMoreComplete(items)
        }
    }
}
