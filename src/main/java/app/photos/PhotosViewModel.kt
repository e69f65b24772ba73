package app.photos

import androidx.lifecycle.ViewModel
import app.facebook.FacebookPhotosFetcher
import app.facebook.FacebookRepository
import com.facebook.GraphRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhotosViewModel : ViewModel() {

    suspend fun photos(start: String?, limit: Int = 50, request: GraphRequest? = null): Any {
        val repository = FacebookRepository.instance
        return withContext(Dispatchers.IO, FacebookPhotosFetcher(limit, request, start, repository, null))
    }
}
