/*
 * Finds the years of the oldest and newest media by running two searches of page size 50 and
 * reading only the first item of each. The first search spans year 1 to the end of the current
 * year and is ordered by creation time. The second has no filter or order, and its first item is
 * taken as the latest. If either list is empty, or an exception occurs, the result is null, but
 * cancellation is rethrown.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Date
import com.zalrolix.gallerylib.googlephoto.bean.DateFilter
import com.zalrolix.gallerylib.googlephoto.bean.DateRange
import com.zalrolix.gallerylib.googlephoto.bean.Filters
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import java.util.Calendar
import java.util.concurrent.CancellationException

// 通过拉取最早和最晚的照片，获取实际的年份范围
suspend fun yearsRangeCoroutine(googleRepositoryV2: GoogleRepository): Pair<Int, Int>? = try {
    // The current year bounds the end of the earliest search's range.
    val thisYear = Calendar.getInstance().get(Calendar.YEAR)
    // 获取最早照片
    val searchEarliest = googleRepositoryV2.search(SearchRequestBody(
        pageSize = 50,
        pageToken = null,
        filters = Filters(
            dateFilter = DateFilter(
                ranges = listOf(
                    DateRange(
                        startDate = Date(year = 1, month = 1, day = 1),
                        endDate = Date(year = thisYear, month = 12, day = 31)
                    )
                )
            )
        ),
        orderBy = "MediaMetadata.creation_time"
    ))
    // 获取最晚照片
    val searchLatest = googleRepositoryV2.search(SearchRequestBody(
        pageSize = 50,
        pageToken = null
    ))

    // Both searches must return at least one item; otherwise no range is reported.
    if (!searchEarliest.mediaItems.isNullOrEmpty() && !searchLatest.mediaItems.isNullOrEmpty()) {
        val fromYear = Calendar.getInstance().run {
            // The creation time is turned into epoch millis, then Calendar in the default time
            // zone gives its year. A first item that is not a GooglePhotoBean, or has null
            // metadata, throws and falls to the catch below, giving null.
            time = java.util.Date(googleRepositoryV2.creationTimeToMillSeconds((searchEarliest.mediaItems?.get(0) as? GooglePhotoBean)?.mediaMetadata!!.creationTime))
            get(Calendar.YEAR)
        }
        val toYear = Calendar.getInstance().run {
            time = java.util.Date(googleRepositoryV2.creationTimeToMillSeconds((searchLatest.mediaItems?.get(0) as? GooglePhotoBean)?.mediaMetadata!!.creationTime))
            get(Calendar.YEAR)
        }
        // Example: an earliest item from year A and a latest item from year B give Pair(A, B), in
        // the order from, to.
        fromYear to toYear
    } else {
        null
    }
} catch (e: CancellationException) {
    // This is rethrown so that cancellation propagates instead of becoming null. It must come
    // before the general Exception catch, which would otherwise match it.
    throw e
} catch (t: Exception) {
    null
}
