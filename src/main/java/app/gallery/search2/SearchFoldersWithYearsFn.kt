/*
 * Serves one page of month folders grouped under a year, where the page token is itself a year
 * taken from years. The month search runs on the IO dispatcher, and a year header folder is
 * prepended when any month had items. The next entry in years becomes the next token. Search
 * failures return an empty response that carries the exception.
 */
package app.gallery.search2

import app.gallery5.GalleryFolder
import app.gallery5.SearchResponseBody2
import app.gallery6.GalleryItem
import app.gallery7.DateRangeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @title: SearchFoldersWithYearsFn
 */
class SearchFoldersWithYearsFn(
    private val pageToken: Int,
    private val repository: LocalRepository,
    private val years: List<Int>) {
    suspend operator fun invoke(): SearchResponseBody2<GalleryItem, Int> {
        // This check runs outside the try, so an unknown year is thrown to the caller instead of
        // being returned in the response.
        if (!years.contains(pageToken))
            throw IllegalArgumentException("pageToken:$pageToken not in years:$years")
        return try {
            val result = withContext(Dispatchers.IO) {
                SearchFoldersByYearFn(pageToken, repository).invoke()
            }
            // With years [2024, 2023, 2022] and token 2023 this yields 2022, while the last year
            // yields null.
            val nextPageToken = if (years.last() == pageToken) null else
                years[years.indexOf(pageToken) + 1]

            SearchResponseBody2(
                if (result.isEmpty()) mutableListOf() else
                    result.toMutableList().let { it ->
                        val galleryFolder = GalleryFolder(
                            name = pageToken.toString(),
                            count = result.size,
                            type = GalleryFolder.FolderType.FOLDER_TYPE_YEAR_GROUP
                        )
                        galleryFolder.tag = DateRangeUtils.yearToMillSeconds(pageToken)
                        it.add(0, galleryFolder)
                        it
                    },
                nextPageToken,
                null
            )
        } catch (e: Exception) {
            SearchResponseBody2(
                mutableListOf(),
                null,
                e
            )
        }
    }
}
