/*
 * Sends one search request that filters media to a single content category and returns the
 * repository's response. The constructor's query string is sent as the page token, not as search
 * text. Any exception from the repository is turned into an error response instead of being
 * thrown.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import com.zalrolix.gallerylib.googlephoto.bean.ContentFilter
import com.zalrolix.gallerylib.googlephoto.bean.Filters
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody

class ContentCategorySearchCoroutine(
    private val repository: GoogleRepository,
    private val category: ContentCategory,
    private val pageSize: Int,
    query: String?
) {
    private val query = query

    suspend fun run(): SearchResponseBody<GooglePhotoBean, String> {
        return try {
            repository.search(SearchRequestBody(
                filters = Filters(
                    contentFilter = ContentFilter(
                        includedContentCategories = listOf(category.name)
                    )
                ),
                pageSize = pageSize,
                pageToken = query,
            ))
        } catch (e: Exception) {
            // Both payload slots are null and the exception goes in the third argument, so callers
            // must check the response for an error rather than rely on catching.
            SearchResponseBody(null, null, e)
        }

    }
}
