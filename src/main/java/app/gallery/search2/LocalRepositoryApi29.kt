/*
 * Runs date-bounded and keyword photo searches plus row counts against the device media store,
 * each on the IO dispatcher. The date methods turn a month or year into a millisecond range and
 * match rows whose date_added (in seconds) or datetaken (in milliseconds) falls inside it. The
 * search methods then replace each item's addedTime with its taken time when one exists and drop
 * items that land outside the range. The count methods only count the rows returned by the same
 * date condition and skip that second filter, so a count can be higher than the number of items
 * the matching search returns.
 */
package app.gallery.search2

import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import app.gallery7.DateRangeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalRepositoryApi29 : LocalRepository() {

    /**
     * Returns one page of items for the given month and sort order; any exception becomes an empty
     * list with a null page token and the exception attached.
     */
    override suspend fun searchPhotosByMonth(year: Int, month: Int, pageSize: Int, page: Int,
                                     sortOrder: SortParam): SearchResponseBody2<LocalMediaItem, Int> {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                // 月min到月max
                val (monthBegin, monthEnd) = DateRangeUtils.monthToMilliSecondsRange(year, month)
                // date_added is stored in seconds while the range is in milliseconds, so both ends
                // are divided by 1000; for example, 1,700,000,000,000 ms becomes 1,700,000,000 s.
                val addedBegin = monthBegin / 1000
                val addedEnd = monthEnd / 1000
                val selectionAdded = "(date_added >= $addedBegin) and (date_added < $addedEnd)"
                val takenBegin = monthBegin
                val takenEnd = monthEnd
                val selectionTaken = "(datetaken >= $takenBegin) and (datetaken < $takenEnd)"
                // A row matches if either timestamp is inside the half-open range; the fragment
                // starts with "and" rather than being a full condition.
                val selection = "and (($selectionAdded) or ($selectionTaken))"
                // query from android sdk
                val response =
                    search(Param(arrayOf(""), page, pageSize, listOf("Android/Data/"), getMimeTypes(), sortOrder, selection))
                // 用拍摄时间（毫秒）覆盖添加时间（秒）
                response.data.forEach { mediaItem ->
                    val takenTime = mediaItem.takenTime
                    // Only a positive taken time replaces addedTime, so rows with no taken time
                    // keep their added time. The removeIf below checks this updated value, so a
                    // photo added this month but taken last month is dropped.
                    if (takenTime > 0) {
                        mediaItem.addedTime = takenTime / 1000
                    }
                }
                // remove others
                response.data.removeIf { it.addedTime < addedBegin || it.addedTime >= addedEnd }
                // The page token comes from the query before filtering, so a page may hold fewer
                // than pageSize items while later pages still exist.
                SearchResponseBody2(response.data, response.nextPageToken, response.error)
            } catch (e: Exception) {
                // The partial response is thrown away, so callers see only the error and no items.
                SearchResponseBody2(ArrayList(), null, e)
            }
        }
    }

    /**
     * Matches by keyword with no date condition and no try/catch, so exceptions reach the caller;
     * only the addedTime overwrite is applied.
     */
    override suspend fun searchPhotosByKeyword(keyword: String, pageSize: Int, page: Int,
                                               sortOrder: SortParam): SearchResponseBody2<LocalMediaItem, Int> {
        return withContext(Dispatchers.IO) {
            val response = search(Param(arrayOf(keyword), page, pageSize,
                listOf(
                    "Android/Data/"
                ), getMimeTypes()
            , sortOrder))
            // 用拍摄时间（毫秒）覆盖添加时间（秒）
            response.data.forEach {
                if (it.takenTime > 0) {
                    it.addedTime = it.takenTime / 1000
                }
            }
            // Items are not filtered by date, so the overwritten addedTime can be any time.
            response
        }
    }

    /**
     * Returns one page of items from the given year, always newest first by dateColumns, using the
     * same overwrite-then-filter steps as the month search.
     */
    override suspend fun searchRecentPhotos(year: Int, pageSize: Int, page: Int): SearchResponseBody2<LocalMediaItem, Int> {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                // 年min到年max
                val (yearBegin, yearEnd) = DateRangeUtils.yearToMilliSecondsRange(year)
                val addedBegin = yearBegin / 1000
                val addedEnd = yearEnd / 1000
                val selectionAdded = "(date_added >= $addedBegin) and (date_added < $addedEnd)"
                val takenBegin = yearBegin
                val takenEnd = yearEnd
                val selectionTaken = "(datetaken >= $takenBegin) and (datetaken < $takenEnd)"
                val selection = "and (($selectionAdded) or ($selectionTaken))"
                // sort order by time desc
                val sortOrder = SortParam(dateColumns, "desc")
                // query from android sdk
                val response =
                    search(Param(arrayOf(""), page, pageSize, listOf("Android/Data/"), getMimeTypes(), sortOrder, selection))
                // 用拍摄时间（毫秒）覆盖添加时间（秒）
                response.data.forEach { mediaItem ->
                    val takenTime = mediaItem.takenTime
                    // The overwritten value is then checked against the year's bounds in seconds
                    // by the removeIf below.
                    if (takenTime > 0) {
                        mediaItem.addedTime = takenTime / 1000
                    }
                }
                // remove others
                response.data.removeIf { it.addedTime < addedBegin || it.addedTime >= addedEnd }
                SearchResponseBody2(response.data, response.nextPageToken, response.error)
            } catch (e: Exception) {
                SearchResponseBody2(ArrayList(), null, e)
            }
        }
    }

    /**
     * Counts all rows matching the month condition in a single unpaged query; the sort order does
     * not change the count.
     */
    override suspend fun countPhotosByMonth(year: Int, month: Int): Int {
        return withContext(Dispatchers.IO) {
            // 月min到月max
            val (yearBegin, yearEnd) = DateRangeUtils.monthToMilliSecondsRange(year, month)
            val addedBegin = yearBegin / 1000
            val addedEnd = yearEnd / 1000
            val selectionAdded = "(date_added >= $addedBegin) and (date_added < $addedEnd)"
            val takenBegin = yearBegin
            val takenEnd = yearEnd
            val selectionTaken = "(datetaken >= $takenBegin) and (datetaken < $takenEnd)"
            val selection = "and (($selectionAdded) or ($selectionTaken))"
            // sort order by time desc
            val sortOrder = SortParam(dateColumns, "desc")
            // query from android sdk
            return@withContext queryCursor(Param(arrayOf(""), 0, pageSize = Int.MAX_VALUE,
                listOf(
                    "Android/Data/"
                ), getMimeTypes()
            , sortOrder, selection))?.let { cur ->
                val count = cur.count
                // Once the count is read, the cursor is closed and any failure while closing is
                // ignored; a null cursor gives 0.
                try {
                    cur.close()
                } catch (ex: Exception) {
                    // ignore
                }
                count
            } ?: 0
        }
    }

    /**
     * Counts rows matching the whole-year condition in the same way as the month count.
     */
    override suspend fun countPhotosInFolder(year: Int): Int {
        return withContext(Dispatchers.IO) {
            // 年min到年max
            val (yearBegin, yearEnd) = DateRangeUtils.yearToMilliSecondsRange(year)
            val addedBegin = yearBegin / 1000
            val addedEnd = yearEnd / 1000
            val selectionAdded = "(date_added >= $addedBegin) and (date_added < $addedEnd)"
            val takenBegin = yearBegin
            val takenEnd = yearEnd
            val selectionTaken = "(datetaken >= $takenBegin) and (datetaken < $takenEnd)"
            val selection = "and (($selectionAdded) or ($selectionTaken))"
            // sort order by time desc
            val sortOrder = SortParam(dateColumns, "desc")

            // query from android sdk
            return@withContext queryCursor(Param(arrayOf(""), 0, pageSize = Int.MAX_VALUE,
                listOf(
                    "Android/Data/"
                ), getMimeTypes()
            , sortOrder, selection))?.let { cur ->
                val count = cur.count
                try {
                    cur.close()
                } catch (ex: Exception) {
                    // ignore
                }
                count
            } ?: 0
        }
    }
}
