/*
 * Builds one cover folder for each month of the given year by searching all twelve months
 * concurrently and picking a cover item from each month's results. Each async block returns the
 * month index paired with its chosen item or null, and awaitAll keeps the months in order from 0
 * to 11. Months with no items are skipped, so the result holds between zero and twelve month
 * folders.
 */
package app.gallery.search2

import app.gallery5.GalleryFolder
import app.gallery6.GalleryItem
import app.gallery7.DateRangeUtils
import java.util.Calendar
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class SearchFoldersByYearFn(
    private val year: Int,
    private val repository: LocalRepository) {
    suspend operator fun invoke(): List<GalleryItem> = coroutineScope {
        val result = mutableListOf<GalleryItem>()
        // Read once and shared by all twelve blocks, so every month is matched against the same
        // day of month.
        val nowTime = Calendar.getInstance()
        // 并发遍历12个月 每个月取与今天同一日的item(没有则取第一个item)的uri作为封面
        val localItemDeferredList = (0..11).map {
            async {
                val pair = it to repository.searchPhotosByMonth(year, it)
                val firstMatch = pair.second.data.firstOrNull { item ->
                    val itemTime = Calendar.getInstance()
                    itemTime.timeInMillis = item.dateAdded * 1000L
                    nowTime.get(Calendar.DAY_OF_MONTH) == itemTime.get(Calendar.DAY_OF_MONTH)
                }
                Pair(pair.first, firstMatch ?: pair.second.data.firstOrNull())
            }
        }.awaitAll()
        localItemDeferredList.forEach { pair ->
            // pair 表示第 i 个月
            pair.second?.let {
                val folder = GalleryFolder(
                    name = DateRangeUtils.monthToString(pair.first).toString(),
                    count = 1,
                    uri = it.uri,
                    type = GalleryFolder.FolderType.FOLDER_TYPE_MONTH
                )
                folder.tag = DateRangeUtils.yearToMillSeconds(year, pair.first)
                result.add(folder)
            }
        }
        result
    }
}
