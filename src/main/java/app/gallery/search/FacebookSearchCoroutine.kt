/*
 * Loads up to 50 Facebook albums for a request and shows them in the main page. The load runs on
 * the IO dispatcher. The result is handed to applySearchResult inside the view lifecycle's scope,
 * so that work is tied to the fragment's view.
 */
package app.gallery.search

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.gallery7.FragmentViews
import app.facebook.AlbumsLoader
import app.facebook.FacebookRepository
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.fragment.FacebookMainPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

internal suspend fun FacebookMainPage.search(request: GraphRequest?) {
    val pagingData = viewModel.run {
        val repository = FacebookRepository.instance
        // The loader runs on the IO dispatcher so that the album request stays off the main
        // thread.
        withContext(Dispatchers.IO) {
            AlbumsLoader(
                limit = 50,
                request = request,
                repository = repository,
            ).load()
        }
    }
    // The result is applied once the fragment's view lifecycle owner is available
    FragmentViews.onFirstViewOwner(this@search) { viewLifecycleOwner ->
        viewLifecycleOwner.lifecycleScope.launch { applySearchResult(request, pagingData) }
    }
}
