/*
 * Loads several consecutive year pages in one call, from pageToken through targetPageToken
 * inclusive, by running the single-year search for each year in that span. The per-year results
 * are joined in list order into one flat list of year headers and month folders. The entry after
 * targetPageToken becomes the next token. Any exception raised inside the try is returned in the
 * response with empty data and no next token.
 */
package app.gallery.search2

import app.gallery5.SearchResponseBody2
import app.gallery6.GalleryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * @title: SearchFoldersWithYearsRangeFn
 */
class SearchFoldersWithYearsRangeFn(
    private val pageToken: Int,
    private val targetPageToken: Int,
    private val repository: LocalRepository,
    private val years: List<Int>) {
    suspend operator fun invoke(): SearchResponseBody2<GalleryItem, Int> = coroutineScope{
        // Both checks run before the try, so invalid tokens propagate to the caller rather than
        // being wrapped in the response.
        if (!(years.contains(pageToken) && years.contains(targetPageToken)))
            throw IllegalArgumentException("pageToken:$pageToken or targetPageToken:$targetPageToken not in years:$years")
        if (years.indexOf(targetPageToken) < years.indexOf(pageToken))
            throw IllegalArgumentException("targetPageToken:$targetPageToken could not before pageToken:$pageToken in years:$years")
        return@coroutineScope try {
            // Positions in years, not year values, define the span: with years [2024, 2023, 2022,
            // 2021], tokens 2023 and 2022 give indices 1..2 and the next token 2021.
            val result = (years.indexOf(pageToken)..years.indexOf(targetPageToken))
                .map { index ->
                    async {
                        val year = years[index]
                        withContext(Dispatchers.IO) {
                            // Years run concurrently, and awaitAll keeps their order, so each year
                            // header is followed by its months. A year whose search failed makes
                            // the whole range return that error.
                            SearchFoldersWithYearsFn(
                                pageToken = year,
                                repository = repository,
                                years = years
                            ).invoke()
                        }
                    }
                }
                .awaitAll().map { response -> response.error?.let { throw it }; response.data }
                .flatten().toMutableList()
            val nextPageToken = if (years.last() == targetPageToken) null else
                years[years.indexOf(targetPageToken) + 1]

            SearchResponseBody2(
                result,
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
