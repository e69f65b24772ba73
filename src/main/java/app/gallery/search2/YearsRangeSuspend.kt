/*
 * Finds the calendar years of the earliest and latest media items by running two one-item
 * searches, sorted by repo.sortAsc and repo.sortDesc, and reading each top item's addedTime. Any
 * failure or empty page yields null.
 */
package app.gallery.search2

import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import java.util.Calendar
import java.util.Date

suspend fun yearsRangeSuspend(repo: LocalRepository): Pair<Int, Int>? {
    return try {
        val oldest: SearchResponseBody2<LocalMediaItem, Int>
        try {
            oldest = repo.search(LocalImageRepository.Param(arrayOf(""), pageNum = 0, pageSize = 1, ignoreFolderRelativePaths = listOf("Android/Data/"), mineType = LocalImageRepository.getMimeTypes(), sortParam = repo.sortAsc))
        } catch (e: Exception) {
            // A failing first search returns null at once; the outer catch covers the second
            // search and the date conversion.
            return null
        }
        val newest = repo.search(LocalImageRepository.Param(relativePath = arrayOf(""), pageNum = 0, pageSize = 1, ignoreFolderRelativePaths = listOf("Android/Data/"), mineType = LocalImageRepository.getMimeTypes(), sortParam = repo.sortDesc))
        val firstTime = oldest.data.firstOrNull()?.addedTime
        val lastTime = newest.data.firstOrNull()?.addedTime

        if (firstTime != null && lastTime != null) {
            // addedTime is stored in seconds
            val firstYear = Calendar.getInstance().apply {
                time = Date(firstTime * 1000)
            }.get(Calendar.YEAR)
            val lastYear = Calendar.getInstance().apply {
                time = Date(lastTime * 1000)
            }.get(Calendar.YEAR)
            firstYear to lastYear
        } else null
    } catch (e: Exception) {
        null
    }
}
