/*
 * Fetches one page of images under a single relative path through the repository search, using the
 * same ignored folder, MIME types and paging arguments as the by-month search but no date
 * selection.
 */
package app.gallery.search2

import app.gallery5.LocalMediaItem
import app.gallery5.SearchResponseBody2
import app.gallery.search2.LocalImageRepository.SortParam

/**
 * @title: SearchPagedPhotosByPathFn
 * @description: 根据路径查询共享存储数据库
 */
class SearchPagedPhotosByPathFn(
    private val repository: LocalRepository,
    private val path: String,
    private val offset: Int,
    private val limit: Int,
    private val sortOrder: SortParam) {
    suspend operator fun invoke(): SearchResponseBody2<LocalMediaItem, Int> {
        return try {
            val byPathSearchParam = LocalImageRepository.Param(
                relativePath = arrayOf(path),
                ignoreFolderRelativePaths = listOf("Android/Data/"),
                mineType = LocalImageRepository.getMimeTypes(),
                sortParam = sortOrder,
                pageNum = offset,
                pageSize = limit
            )
            repository.search(byPathSearchParam)
        } catch (e: Exception) {
            SearchResponseBody2(mutableListOf(), null, e)
        }
    }
}
