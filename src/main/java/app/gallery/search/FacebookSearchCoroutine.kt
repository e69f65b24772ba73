package app.gallery.search

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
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
        withContext(Dispatchers.IO) {
            // Loading runs on the IO dispatcher and is capped at 50 items per call.
            AlbumsLoader(
                limit = 50,
                request = request,
                repository = repository,
            ).load()
        }
    }
    // The result is applied once the fragment's view lifecycle owner is available
    viewLifecycleOwnerLiveData.observe(this@search, object : Observer<LifecycleOwner?> {
        override fun onChanged(value: LifecycleOwner?) {
            val viewLifecycleOwner = value ?: return
            viewLifecycleOwnerLiveData.removeObserver(this)
            viewLifecycleOwner.lifecycleScope.launch { applySearchResult(request, pagingData) }
        }
    })
}
