/*
 * Runs one page of a favorites-only media search through the repository and stamps each returned
 * item with a month key derived from its creation time. Paging is driven by the caller, who passes
 * back the token from the previous response.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Feature
import com.zalrolix.gallerylib.googlephoto.bean.FeatureFilter
import com.zalrolix.gallerylib.googlephoto.bean.Filters
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import app.gallery7.DateRangeUtils

class FavoritesPhotosSearch(private val repository: GoogleRepository,
                                     private val pageToken: String?) {

    suspend fun search(): SearchResponseBody<GooglePhotoBean, String> {
        val filter = FeatureFilter(Feature.FAVORITES)
        val filters = Filters(featureFilter = filter)
        // Page size is fixed at 50, and a null pageToken asks for the first page.
        val body = SearchRequestBody(pageSize = 50, pageToken = pageToken, filters = filters)
        val searchResponseBody = repository.search(body)
        searchResponseBody.mediaItems?.forEach { bean ->
            val tag = repository.creationTimeToMillSeconds(bean.mediaMetadata?.creationTime)

            // The creation time is converted to milliseconds and then reduced to its month value
            // by DateRangeUtils, so items from the same month share a tag.
            bean.tag = DateRangeUtils.milliSecondOfMonth(tag)
        }
        return searchResponseBody
    }
}
