/*
 * Loads one page of Facebook photos for a UI caller. It runs FacebookPhotosFetcher on the IO
 * dispatcher so the calling coroutine's thread is not blocked. The page size defaults to 50, and a
 * GraphRequest may be supplied.
 */
package app.photos

import androidx.lifecycle.ViewModel
import app.facebook.FacebookPhotosFetcher
import app.facebook.FacebookRepository
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import com.zalrolix.gallerylib.facebook.bean.SearchResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhotosViewModel : ViewModel() {

    suspend fun photos(start: String, limit: Int = 50, request: GraphRequest? = null): SearchResponseBody<FacebookBean> {
        val repository = FacebookRepository.instance
        // The repository singleton is read before switching threads, then handed to the fetcher
        // together with the paging arguments.
        return withContext(Dispatchers.IO) { FacebookPhotosFetcher(limit, request, start, repository).fetch() }
    }
}
