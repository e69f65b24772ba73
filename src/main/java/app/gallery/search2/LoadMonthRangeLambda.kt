/*
 * Loads the local photos of a run of months within one year as one page of results. invoke checks
 * both tokens against the months list, then walks from pageToken to targetPageToken, loading each
 * month on the IO dispatcher. Each month yields a header item with the month name, the year and
 * the photo count, followed by that month's items, all tagged with one month timestamp. The next
 * page token is the month after targetPageToken.
 */
package app.gallery.search2

import app.gallery5.SearchResponseBody2
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery7.DateRangeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadMonthRangeLambda(
    private val months:List<Int>,
    private val pageToken:Int,
    private val targetPageToken:Int,
    val LocalRepository: LocalRepository,
    private val year: Int,
) {
    suspend operator fun invoke(): SearchResponseBody2<GalleryItem, Int> {
        // Validation runs outside the try, so bad tokens reach the caller as exceptions rather
        // than as an error inside the response.
        if (!months.contains(pageToken) || !months.contains(targetPageToken)) {
            throw IllegalArgumentException("pageToken:$pageToken or targetPageToken:$targetPageToken not in months:$months")
        }
        // Tokens are compared by their position in the list, not by value. For example, months
        // [12, 11, 10] with pageToken 12 and targetPageToken 10 spans indices 0 to 2.
        if (months.indexOf(targetPageToken) < months.indexOf(pageToken)) {
            throw IllegalArgumentException("targetPageToken:$targetPageToken could not before pageToken:$pageToken in months:$months")
        }

        return try{
            val items = mutableListOf<GalleryItem>()
            run exit@{
                (months.indexOf(pageToken)..months.indexOf(targetPageToken)).forEach {
                    val response = withContext(Dispatchers.IO) {
                        loadMonthPage(months[it])
                    }
                    // stop at the first month that is empty or failed
                    if(response.data.isNotEmpty() && response.error == null) {
                        items.addAll(response.data)
                    }else{
                        // Leaves the whole loop, so later months in the span are not loaded and
                        // the items gathered so far are returned.
                        return@exit
                    }
                }
            }
            // With months [3, 2, 1] and targetPageToken 2 this yields 1; a target equal to the
            // last month yields null.
            val nextPageToken = if(months.last() == targetPageToken) null else months[months.indexOf(targetPageToken)+1]
            SearchResponseBody2(items, nextPageToken, null)
        }catch (e: Exception){
            SearchResponseBody2(mutableListOf(), null, e)
        }
    }

    private suspend fun loadMonthPage(pageToken:Int):SearchResponseBody2<GalleryItem, Int>{
        if (!months.contains(pageToken)) {
            throw IllegalArgumentException("pageToken:$pageToken not in months:$months")
        }
        return try{
            val month = pageToken
            val itemWrapper = withContext(Dispatchers.IO) {
                val monthSearch = MonthSearch(
                    LocalRepository,
                    year,
                    month,
                    LocalRepository.sortDesc
                )

                monthSearch.load().data
            }
            val nextPageToken = if(months.last() == month) null else months[months.indexOf(month)+1]

            val items = mutableListOf<GalleryItem>()
            // An empty month produces an empty list, which makes invoke stop at that month.
            if (itemWrapper.isNotEmpty()) {
                items.add(
                    SimpleGalleryItem(
                        GallerySourceType.GALLERY_SOURCE_LOCAL,
                        DateRangeUtils.monthToString(month) + " " + year,
                        itemWrapper.size
                    ).apply {
                        tag = DateRangeUtils.yearToMillSeconds(
                            year,
                            month
                        )
                    }
                )

                itemWrapper.forEach {
                    it.tag = DateRangeUtils.yearToMillSeconds(
                        year,
                        month
                    )
                }
                items.addAll(itemWrapper)
            }

            SearchResponseBody2(items, nextPageToken, null)

        }catch (e: Exception){
            SearchResponseBody2(mutableListOf(), null, e)
        }
    }
}
