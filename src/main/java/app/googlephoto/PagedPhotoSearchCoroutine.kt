/*
 * Fetches one page of up to 50 media items, using the given string as the page token. It then tags
 * each returned item with a month value derived from its creation time. Unlike the other search
 * classes, this one lets repository exceptions reach the caller.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import app.gallery7.DateRangeUtils

class PagedPhotoSearchCoroutine(
    private val repository: GoogleRepository,
    query: String?
) {

    private val query = query

    suspend fun run(): SearchResponseBody<GooglePhotoBean, String> {
        return repository.search(SearchRequestBody(
            pageSize = 50,
            pageToken = query)).also {
            // tag every item with the month it was created in
            it.mediaItems?.forEach {
                val time = repository.creationTimeToMillSeconds(it?.mediaMetadata?.creationTime)
                it.tag = DateRangeUtils.milliSecondOfMonth(time)
            }
        }
    }
}
