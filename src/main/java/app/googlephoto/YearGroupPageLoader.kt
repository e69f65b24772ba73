/*
 * Serves one page of a year-by-year month listing, where the page token is a year taken from the
 * years list. It loads that year's month albums and heads them with a year-group entry tagged with
 * the year's milliseconds. It points the next page at the following element of the list.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.AlbumsResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gallery7.DateRangeUtils

/**
 * @param pageToken 当前年份
 */
class YearGroupPageLoader(private val years: List<Int>,
                                         private val pageToken: Int,
                                         private val repository: GoogleRepository) {

    suspend fun load(): AlbumsResponseBody<Int?> {
        // A token outside the list throws IllegalArgumentException.
        require(pageToken in years) { "pageToken:$pageToken not in years:$years" }

        var albums = withContext(Dispatchers.IO) {
            with(MonthAlbumsLoader(repository = repository, pageToken)) { load() }
        }
        // With years [2022, 2021] and token 2022, the next token is 2021. At the last element it
        // is null, which ends paging.
        val nextPageToken = if (years.last() == pageToken) null else years[years.indexOf(pageToken) + 1]
        if (albums.isNotEmpty()) {
            albums.add(0, Album(null, null, null, null, null, pageToken.toString(), AlbumType.ALBUM_TYPE_YEAR_GROUP).apply {
                tag = DateRangeUtils.yearToMillSeconds(pageToken)
            })
        } else {
            albums = mutableListOf()
        }
        return AlbumsResponseBody(albums, nextPageToken, null)
    }

}
