/*
 * Loads every local photo of one year. It counts the photos first, splits the count into pages,
 * fetches all pages concurrently in the caller's scope and merges them newest first. Any exception
 * from counting or fetching becomes an empty response carrying that error.
 */
package app.gallery.search2

import app.cache2.LocalCacheFlags
import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.math.max

class SearchPhotosByYearLambda(
    val LocalRepository: LocalRepository,
    private val year: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope): SearchResponseBody2<LocalMediaItem, Int> {
        return try {
            val totalCount = LocalRepository.countPhotosInFolder(year)
            if (totalCount > 0) {
                // The page size is at least LOCAL_PAGE_NUMBER and at least a tenth of the total.
                // With 1005 photos and a page size of 100, rounding up gives 11 pages, and the
                // last page holds 5.
                val pageSize =
                    max(LocalCacheFlags.LOCAL_PAGE_NUMBER, totalCount / 10)
                // pages are loaded in parallel and merged afterwards
                val indices = 0 until (totalCount / pageSize + if (totalCount % pageSize > 0) 1 else 0)
                val deferredList = mutableListOf<Deferred<List<LocalMediaItem>>>()
                indices.forEach { index->
                    deferredList.add(
                        scope.async {
                            val response: SearchResponseBody2<LocalMediaItem, Int> =
                                LocalRepository.searchRecentPhotos(year, pageSize, index)
                            response.data
                        }
                    )
                }
                // awaitAll keeps the page order and rethrows the first failure, which the catch
                // turns into an error response.
                val results = deferredList.awaitAll().flatten().toMutableList()
                if(results.size > 1) {
                    val comparator = object : Comparator<LocalMediaItem> {
                        override fun compare(
                            item1: LocalMediaItem,
                            item2: LocalMediaItem
                        ): Int {
                            return compareValues(item2.addedTime, item1.addedTime)
                        }
                    }
                    // Sorting by addedTime, newest first, orders the merged list as a whole, not
                    // just within each page.
                    results.sortWith(comparator)
                }
                SearchResponseBody2(results, null, null)
            }else{
                SearchResponseBody2(mutableListOf(), null, null)
            }
        }catch (e: Exception){
            SearchResponseBody2(mutableListOf(), null, e)
        }
    }
}
