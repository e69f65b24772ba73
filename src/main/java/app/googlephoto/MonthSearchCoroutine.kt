/*
 * Searches one calendar month of media. It first uses a Calendar to find how many days the month
 * has, then sends a date-range filter from the first day to the last. The optional page cursor
 * supplies the continuation token and, when it asks for ascending order, a creation-time sort.
 * Exceptions come back inside the response rather than being thrown.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Date
import com.zalrolix.gallerylib.googlephoto.bean.DateFilter
import com.zalrolix.gallerylib.googlephoto.bean.DateRange
import com.zalrolix.gallerylib.googlephoto.bean.Filters
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import java.util.Calendar

class MonthSearchCoroutine(
    private val repository: GoogleRepository,
    private val year: Int,
    private val month: Int,
    private val pageCursor: GoogleRepository.PageCursor?,
    private val pageSize:Int,
    query: String
) {
    private val query = query

    suspend fun run(): SearchResponseBody<GooglePhotoBean, String> {
        return try {
            // move to the last day of the requested month to get its length
            val todayMonth = Calendar.getInstance()
            todayMonth.set(Calendar.YEAR, year)
            // month is a zero-based Calendar month, with 0 meaning January, so the request Dates
            // below add 1 to it.
            todayMonth.set(Calendar.MONTH, month)
            // The day is set to 1 before a month is added, so that a current day such as the 31st
            // cannot roll into a later month. For example, with month 1 in a leap year: the date
            // becomes March 1, stepping back one day gives February 29, and so lastDayOfMonth is
            // 29.
            todayMonth.set(Calendar.DATE, 1)
            todayMonth.set(Calendar.HOUR_OF_DAY, 0)
            todayMonth.add(Calendar.MONTH, 1)
            todayMonth.add(Calendar.DAY_OF_YEAR, -1)
            val lastDayOfMonth = todayMonth.get(Calendar.DATE)

            repository.search(SearchRequestBody(
                filters = Filters(
                    dateFilter = DateFilter(
                        ranges = listOf(
                            DateRange(
                                startDate = Date(year, month + 1, 1),
                                endDate = Date(year, month + 1, lastDayOfMonth),
                            )
                        ),
                    )
                ),
                pageSize = pageSize,
                orderBy = if (pageCursor?.sort == GoogleRepository.PageCursor.SORT_BY_ASCENDING) "MediaMetadata.creation_time" else null,
                pageToken = pageCursor?.pageToken,
            ))
        } catch (e: Exception) {
            SearchResponseBody(null, null, e)
        }
    }
}
