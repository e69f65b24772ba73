/*
 * Loads media under a path in one of two ways. A recursive search issues a single keyword query,
 * while a non-recursive one counts the path's photos on the IO dispatcher, fetches all pages
 * concurrently and merges them. Both return errors inside the response instead of throwing.
 */
package app.gallery.search2

import app.cache2.LocalCacheFlags
import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.math.ceil

internal class PathSearch(
    private val recursive: Boolean,
    private val repository: LocalRepository,
    private val path: String,
    private val sortOrder: LocalImageRepository.SortParam
) {
    suspend fun load(): SearchResponseBody2<LocalMediaItem, Int> = coroutineScope {
        try {
            if (recursive) {
                // This branch makes one request for page 0 with pageSize 1, using the path as the
                // keyword.
                val result = repository.searchPhotosByKeyword(
                    keyword = path,
                    pageSize = 1,
                    page = 0,
                    sortOrder = sortOrder,
                ).data
                SearchResponseBody2(result, null, null)
            } else {
                // The count runs on the IO dispatcher, and a result of zero or less skips all page
                // queries.
                val count = withContext(Dispatchers.IO) {
                    repository.countPhotosByPath(path)
                }
                if (count <= 0) {
                    SearchResponseBody2(arrayListOf(), null, null)
                } else {
                    val pageSize = maxOf(LocalCacheFlags.LOCAL_PAGE_NUMBER, count / 10)
                    // Rounds the page count up: count 105 with a pageSize of 20 gives ceil(5.25),
                    // so six pages, 0..5.
                    val pages =
                        (0 until ceil(count.toFloat() / pageSize.toFloat()).toInt())
                    val allItems = pages.map { page ->
                        async {
                            repository.searchPhotosByKeyword(
                                keyword = path,
                                pageSize = pageSize,
                                page = page,
                                sortOrder = sortOrder,
                            ).data
                        }
                    }.awaitAll().flatten().toMutableList()
                    if (allItems.size > 1) {
                        // Concurrent pages complete in any order, so items are sorted newest first
                        // by addedTime and then reversed unless the sort is "desc".
                        allItems.sortWith { o1, o2 -> compareValues(o2.addedTime, o1.addedTime) }
                    }
                    if (sortOrder.sort != "desc") {
                        allItems.reverse()
                    }
                    SearchResponseBody2(allItems, null, null)
                }
            }
        } catch (e: Exception) {
            SearchResponseBody2(arrayListOf(), null, e)
        }
    }
}
