/*
 * Fetches one page of images whose date-added time falls within a given calendar month, passing a
 * date clause to the repository search as the selection. Failures are caught and returned as an
 * empty response holding the exception, with no next token.
 */
package app.gallery.search2

import android.provider.MediaStore
import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import app.gallery.search2.LocalImageRepository.SortParam
import app.gallery7.DateRangeUtils

/**
 * @title: SearchPagedPhotosByMonthFn
 * @description: 根据自然月查询共享存储数据库
 */
class SearchPagedPhotosByMonthFn(
    private val year: Int,
    private val month: Int,
    private val offset: Int,
    private val limit: Int,
    private val sortOrder: SortParam,
    private val repository: LocalRepository) {
    suspend operator fun invoke(): SearchResponseBody2<LocalMediaItem, Int> {
        return try {
            val result = DateRangeUtils.monthToMilliSecondsRange(year, month).let { range ->
                val startTimeSeconds = range.first / 1000
                val endTimeSeconds = range.second / 1000
                // The upper bound is exclusive, so an item added exactly at the range end is left
                // out.
                val dateAddClause = "and (${MediaStore.Images.ImageColumns.DATE_ADDED} >= $startTimeSeconds) and (${MediaStore.Images.ImageColumns.DATE_ADDED} < $endTimeSeconds)"
                val searchParam = LocalImageRepository.Param(
                    relativePath = arrayOf(""),
                    ignoreFolderRelativePaths = listOf("Android/Data/"),
                    mineType = LocalImageRepository.getMimeTypes(),
                    sortParam = sortOrder,
                    pageNum = offset,
                    pageSize = limit,
                    selection = dateAddClause
                )
                repository.search(searchParam)
            }
            result
        } catch (e: Exception) {
            SearchResponseBody2(mutableListOf(), null, e)
        }
    }
}
