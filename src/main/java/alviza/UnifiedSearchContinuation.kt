/*
 * Completes a unified Google Drive search by choosing a folder, photo or combined query from the
 * keyword and page mode and awaiting it. All UI work is then deferred to the first view lifecycle
 * owner, so views are touched only once a view exists. Inside that coroutine it stops the loading
 * indicators, then either marks load-more as failed or feeds the items to the list. On success it
 * also toggles item decoration, shows the empty state and updates paging through loadMoreEnd or
 * loadMoreComplete with the stored next-page token.
 */
package alviza

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.googledrive.fragment.GoogleDriveUnifiedFragment
import app.ui.binding.GalleryPagingContentBinding
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.PhotosCountItem
import app.gallery7.FragmentViews
import kotlinx.coroutines.launch

suspend fun GoogleDriveUnifiedFragment.unifiedSearchContinuation(keyword: String?) {
    // A non-null keyword, even an empty one, searches folders when pureFolderPage is set and
    // photos otherwise; only null reaches the combined search.
    val disk = if (keyword != null) {
        if (pureFolderPage) {
            viewModel.searchFolder(pageId, keyword)
        } else {
            viewModel.searchPhoto(pageId, keyword)
        }
    } else {
        viewModel.searchPhotoAndFolder(pageId, keyword)
    }
    // Each call adds an observer tied to the fragment's lifecycle. It runs once, for the first
    // view owner emitted, inside that owner's scope.
    FragmentViews.onFirstViewOwner(
            this,
            { owner ->
                owner.lifecycleScope.launch {
                    FragmentViews.showLoading(this@unifiedSearchContinuation, false)
                    val binding = viewBinding as GalleryPagingContentBinding?
                    binding?.swipeRefreshLayout?.isRefreshing = false


                    // On error nothing is passed to handleNewData, so the empty state and the
                    // decoration flag keep their previous values.
                    if (disk.error != null) {
                        loadMoreFail();
                    } else {
                        val items = arrayListOf<GalleryItem>()
                        items.addAll(disk.items)
                        val firstItem = items.firstOrNull()

                        // Decoration is turned off only when the first returned item is an image;
                        // an empty result or a non-image first item keeps it on.
                        itemDecorationEnabled = !(firstItem != null && firstItem.isImageType())

                        // clear is true both for null and for "", so the combined query and an
                        // empty-keyword folder or photo search both pass clear = true.
                        val clear = keyword.isNullOrEmpty()
                        handleNewData(items, clear, itemDecorationEnabled)
                        FragmentViews.showEmpty(this@unifiedSearchContinuation, adapter.data.isEmpty())

                        val newToken = disk.nextPageToken
                        // A null or empty token ends paging; any other token is stored so the next
                        // load can continue from it.
                        if (newToken.isNullOrEmpty()) {
                            val simpleItem =
                                adapter.data.firstOrNull { it is SimpleGalleryItem } as? SimpleGalleryItem

                            if (simpleItem != null) {
                                val countItem = PhotosCountItem(
                                    GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE,
                                    simpleItem.index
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
            }
    )
}
