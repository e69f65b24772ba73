/*
 * Runs a search through the fragment's view model and applies the result to the fragment's list
 * once its view owner is available. The response is awaited first, then handled inside a coroutine
 * launched on the view owner's lifecycle scope. The first item's type picks the path: image
 * results go to handleNewData, and other results replace or extend the adapter and are then
 * re-sorted by name, with a flagged Dropbox item kept at the head. Finally the empty view follows
 * the adapter, and the response's error and next-page token set the paging state.
 */
package gallery.dropbox.search

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GallerySourceType
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem
import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import com.zalrolix.gallerylib.dropbox.fragment.DropboxUnifiedFragment
import gallery.dropbox.DropboxGalleryItem
import gallery.dropbox.SearchResponseBody

class UnifiedSearchLauncher(private val fragment: DropboxUnifiedFragment, private val query: String?) {

    suspend fun run() {
        val fragment = fragment
        val viewModel = fragment.viewModel
        val pageId = fragment.pageId
        // The search finishes before any view work is scheduled, so the callback below always sees
        // a complete response.
        val response = viewModel.search(pageId, query)
        // Applied once; a later view of the fragment does not get this result again.
        FragmentViews.onFirstViewOwner(fragment) { owner ->
            // handles the search result within the view lifecycle's coroutine scope
            (owner as LifecycleOwner).lifecycleScope.launch {
                val fragment = fragment
                val viewBinding = fragment.viewBinding as GalleryPagingContentBinding?
                viewBinding?.swipeRefreshLayout?.isRefreshing = false
                FragmentViews.showLoading(fragment, false)
                val listAdapter = fragment.listState
                val items = ArrayList<GalleryItem>()
                items.addAll(response.data)
                val firstItem = items.firstOrNull()
                // Only the first item decides the mode; an empty response gives false and takes
                // the list path.
                val isImageMode = firstItem?.isImageType() ?: false
                // Decoration is turned on only for non-image results, and the same flag is passed
                // to handleNewData.
                fragment.itemDecorationEnabled = isImageMode.not()
                // Only a null query counts as new data here; an empty string takes the append
                // path.
                val isNewData = query == null
                when {
                    isImageMode -> {
                        fragment.handleNewData(items, isNewData, fragment.itemDecorationEnabled)
                    }
                    isNewData -> {
                        listAdapter.setList(items)
                    }
                    else -> {
                        val firstDataItem = response.data.firstOrNull() as? DropboxGalleryItem
                        // A flagged first item is taken out of items so addData never adds it.
                        // It is inserted at index 0 only when the adapter's current head is an
                        // unflagged Dropbox item, so a flagged head is never duplicated.
                        if (firstDataItem?.flagged == true) {
                            val favoritesItem = items.removeFirst()
                            val firstAdapterItem = listAdapter.data.firstOrNull()
                            if (firstAdapterItem is DropboxGalleryItem && !firstAdapterItem.flagged) {
                                listAdapter.data.add(0, favoritesItem)
                                listAdapter.notifyItemInserted(0)
                                if (listAdapter.data.size == 1) {
                                    listAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                        listAdapter.addData(items)
                    }
                }

                // For list results the whole adapter is re-sorted after every page, so appended
                // items do not stay in arrival order. For example, adapter [flagged F, "beta",
                // "Alpha"] becomes [F, "Alpha", "beta"].
                if (!isImageMode) {
                    val sortedItems = ArrayList<GalleryItem>()
                    sortedItems.addAll(listAdapter.data)
                    val firstSortedItem = sortedItems.firstOrNull()
                    // The flagged head is taken out before sorting and put back at index 0, so
                    // sorting by name never moves it.
                    if (firstSortedItem is DropboxGalleryItem && firstSortedItem.flagged) {
                        val favoritesItem = sortedItems.removeFirst()
                        // A single item is not sorted, but setList still replaces the adapter's
                        // contents.
                        if (sortedItems.size > 1) {
                            sortedItems.sortWith(GalleryNameComparator())
                        }
                        sortedItems.add(0, favoritesItem)
                        listAdapter.setList(sortedItems)
                    } else {
                        if (sortedItems.size > 1) {
                            sortedItems.sortWith(LowercaseGalleryNameComparator())
                        }
                        listAdapter.setList(sortedItems)
                    }
                }

                // The empty view is checked after sorting, so a page that adds nothing to a
                // non-empty list keeps the list visible.
                FragmentViews.showEmpty(fragment, listAdapter.data.isEmpty())

                when {
                    response.error != null -> {
                        fragment.loadMoreFail()
                    }
                    else -> {
                        if (response.nextPageToken == null) {
                            // The count row is added after the sort, so this pass never reorders
                            // it.
                            val firstSimpleItem = listAdapter.data.firstOrNull { it is SimpleGalleryItem }
                            (firstSimpleItem as? SimpleGalleryItem)?.let {
                                val countItem = PhotosCountItem(GallerySourceType.GALLERY_SOURCE_DROPBOX, it.index)
                                listAdapter.addData(countItem)
                            }
                            // The items passed here leave out a flagged first item that was
                            // removed earlier.
                            fragment.loadMoreEnd(items)
                        } else {
                            fragment.lastLoadItem = response.nextPageToken
                            fragment.loadMoreComplete(items)
                        }
                    }
                }
            }
        }
    }
}
