/*
 * Fetches one page of media added during a given year. It turns the year into a date_added range
 * and passes that range, with offset and limit, to a single repository search, and it returns
 * errors inside the response.
 */
package app.gallery.search2

import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import app.gallery7.DateRangeUtils

internal class PagedYearSearch(
    private val year: Int,
    private val offset: Int,
    private val limit: Int,
    private val repository: LocalRepository,
) {
    suspend fun load(): SearchResponseBody2<LocalMediaItem, Int> =
        try {
            // The end bound is used as exclusive, and integer division drops sub-second parts, so
            // 1_500_999 ms becomes 1500 s.
            val (startMillis, endMillis) = DateRangeUtils.yearToMilliSecondsRange(year)
            // date_added is compared in seconds, the year range comes in milliseconds
            val selection = "and (date_added >= ${startMillis / 1000}) " +
                "and (date_added < ${endMillis / 1000})"
            val param = LocalImageRepository.Param(
                relativePath = arrayOf(""),
                pageNum = offset,
                pageSize = limit,
                ignoreFolderRelativePaths = listOf("Android/Data/"),
                mineType = LocalImageRepository.getMimeTypes(),
                sortParam = repository.sortDesc,
                selection = selection,
            )
            repository.search(param)
        } catch (e: Exception) {
            SearchResponseBody2(arrayListOf(), null, e)
        }
}
