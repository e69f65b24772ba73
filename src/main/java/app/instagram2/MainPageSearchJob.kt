/*
 * Fetches media for a search on the IO dispatcher, then waits until the fragment has a view
 * lifecycle owner and updates the list and load-more state in that owner's scope. A null or empty
 * search replaces the list, and any other search appends to it. An error always wins over paging
 * data.
 */
package app.instagram2

import androidx.lifecycle.lifecycleScope
import app.gallery7.FragmentViews
import app.instagram3.InstagramManager
import app.instagram3.MediaContinuation
import app.ui.binding.GalleryPagingContentBinding
import com.zalrolix.gallerylib.instagram.bean.SearchResponseBody
import com.zalrolix.gallerylib.instagram.fragment.InstagramMainPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

suspend fun mainPageSearchJob(fragment: InstagramMainPage, search: String?) {
    val viewModel = fragment.viewmodel
    // withContext suspends until the request returns and rethrows any exception it raises, so a
    // failed request never reaches the UI code below.
    val searchResponseBody: SearchResponseBody =
        withContext(Dispatchers.IO) { MediaContinuation.media(InstagramManager.instance, search, 50) }

    // The result is shown once the view lifecycle owner is available
    FragmentViews.onFirstViewOwner(fragment) { viewLifecycleOwner ->
        viewLifecycleOwner.lifecycleScope.launch {
            // The binding may be null, so the refresh spinner is stopped only when one exists,
            // while the loading view is hidden either way.
            val binding = fragment.viewBinding as GalleryPagingContentBinding?
            binding?.swipeRefreshLayout?.isRefreshing = false
            FragmentViews.showLoading(fragment, show = false)

            val adapter = fragment.adapter
            // A null or empty search replaces the list. Any other search appends, with an empty list in
            // place of null data.
            if (search == null || search.isEmpty()) {
                adapter.setList(searchResponseBody.data?.toMutableList())
            } else {
                adapter.addData(searchResponseBody.data?.toMutableList() ?: ArrayList())
            }

            // Even if a next cursor is present, an error reports load-more as failed and does not
            // store the cursor.
            val isLoadEnd = searchResponseBody.error != null
            if (isLoadEnd) {
                fragment.loadMoreFail()
            } else {
                // For example, next = "abc" stores "abc" as lastLoadItem and completes, while next
                // being null or "" ends loading.
                val hasMore: Boolean = !searchResponseBody.paging?.next.isNullOrEmpty()
                if (hasMore) {
                    fragment.lastLoadItem = searchResponseBody.paging?.next
                    fragment.loadMoreComplete(searchResponseBody.data?.toMutableList() ?: ArrayList())
                } else {
                    fragment.loadMoreEnd(searchResponseBody.data?.toMutableList() ?: ArrayList())
                }
            }
        }
    }
}
