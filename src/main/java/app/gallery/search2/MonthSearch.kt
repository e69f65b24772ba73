/*
 * Loads all photos of one month as one list: it counts them, splits the count into pages, fetches
 * every page concurrently, then merges and orders the results by addedTime. An exception caught
 * here is returned in the response's third field instead of being thrown.
 */
package app.gallery.search2

import app.cache2.LocalCacheFlags
import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class MonthSearch(
    private val repository: LocalRepository,
    private val year: Int,
    private val month: Int,
    private val sortOrder: LocalImageRepository.SortParam
) {

    suspend fun load(): SearchResponseBody2<LocalMediaItem, Int> = coroutineScope {
        try {
            val count = repository.countPhotosByMonth(
                year = year,
                month = month,
            )
            if (count <= 0) {
                SearchResponseBody2(arrayListOf(), null, null)
            } else {
                // Page size grows with the count, so the page count stays near eleven at most;
                // with count 105 and a flag value below 10, pageSize is 10 and pages run 0..10.
                val pageSize = maxOf(LocalCacheFlags.LOCAL_PAGE_NUMBER, count / 10)
                val pages = (0 until count / pageSize + (if (count % pageSize > 0) 1 else 0))
                val allItems = pages.map { page ->
                    async {
                        val result = repository.searchPhotosByMonth(
                            year = year,
                            month = month,
                            pageSize = pageSize,
                            page = page,
                            sortOrder = sortOrder,
                        ).data
                        result
                    }
                }.awaitAll().flatten().toMutableList()
                // Pages finish in any order, so the merged list is sorted newest first, then
                // reversed for any sort value other than "desc".
                if (allItems.size > 1) {
                    allItems.sortWith { o1, o2 -> compareValues(o2.addedTime, o1.addedTime) }
                }
                if (sortOrder.sort != "desc") {
                    allItems.reverse()
                }
                SearchResponseBody2(allItems, null, null)
            }
        } catch (e: Exception) {
            SearchResponseBody2(arrayListOf(), null, e)
        }
    }
}
