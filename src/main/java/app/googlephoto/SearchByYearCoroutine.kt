/*
 * Searches for media dated within one calendar year and passes the paging values through
 * unchanged. Failures are reported inside the response body rather than thrown.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Date
import com.zalrolix.gallerylib.googlephoto.bean.DateFilter
import com.zalrolix.gallerylib.googlephoto.bean.DateRange
import com.zalrolix.gallerylib.googlephoto.bean.Filters
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody

/**
 * 按年份搜索
 */
suspend fun searchByYearCoroutine(googleRepositoryV2: GoogleRepository, year: Int, pageSize: Int, pageToken: String?): SearchResponseBody<GooglePhotoBean, String> {
    return try {
        // There is one date range and no other filters. For a year Y it runs from Y-01-01 to
        // Y-12-31, with both ends given as whole dates.
        val request = SearchRequestBody(
            pageSize = pageSize,
            pageToken = pageToken,
            filters = Filters(
                dateFilter = DateFilter(
                    ranges = listOf(
                        DateRange(
                            startDate = Date(
                                year = year,
                                month = 1,
                                day = 1
                            ),
                            endDate = Date(
                                year = year,
                                month = 12,
                                day = 31
                            )
                        )
                    )
                )
            )
        )
        // The repository's search call produces the returned body, so its paging token comes from
        // the response as it is.
        googleRepositoryV2.search(request)
    } catch (t: Exception) {
        // Any exception from building or sending the request becomes the third argument, with null
        // items and token.
        SearchResponseBody(null, null, t)
    }
}
