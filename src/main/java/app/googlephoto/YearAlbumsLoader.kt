/*
 * Finds the span of years that hold media, then builds one album per year, newest first. Each
 * album is covered by the first item that its year search returns. The per-year searches run as
 * concurrent async children of the caller's scope on the IO dispatcher. They are awaited in launch
 * order, so the descending order is kept. Years with no items are left out, and a non-empty result
 * is headed by a years-title entry.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import app.gallery7.DateRangeUtils

class YearAlbumsLoader(private val repository: GoogleRepository) {

    suspend fun CoroutineScope.load(): List<Album> {
        // When the year range comes back null, the method returns an empty list without issuing
        // any searches.
        val yearRange = withContext(Dispatchers.IO) {
            yearsRangeCoroutine(repository)
        } ?: return emptyList()

        // 从大到小逆序排列
        val reverseYears = (yearRange.first..yearRange.second).toList().reversed()

        val deferredAlbums = mutableListOf<Deferred<Album?>>()
        // For a range of (2019, 2021), searches start for 2021, 2020 and 2019 in that order.
        reverseYears.forEach { year ->
            deferredAlbums.add(async {
                val response = withContext(Dispatchers.IO) {
                    searchByYearCoroutine(repository, year, 50, null)
                }
                if (!response.mediaItems.isNullOrEmpty()) {
                    val firstItem = response.mediaItems[0] as GooglePhotoBean
                    val album = Album(
                        firstItem.baseUrl,
                        firstItem.id,
                        "GooglePhotosYearAlbum[$year]",
                        null,
                        null,
                        year.toString(),
                        AlbumType.ALBUM_TYPE_YEAR
                    )
                    album.tag = DateRangeUtils.yearToMillSeconds(year)

                    album
                } else {
                    null
                }
            })
        }

        val albums = mutableListOf<Album>()
        deferredAlbums.forEach {
            it.await()?.run { albums.add(this) }
        }

        // The header is added only when at least one year album exists, so an account with no
        // media yields an empty list rather than a lone title.
        if (albums.isNotEmpty()) {
            albums.add(0, Album(null, null, null, null, null, Album.NAME_YEARS, AlbumType.ALBUM_TYPE_YEARS_TITLE))
        }

        return albums
    }
}
