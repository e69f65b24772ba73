/*
 * Builds one album for each month of a given year that has photos, and fetches all twelve months
 * concurrently as async children of the caller's coroutine scope. The first item of each month, in
 * ascending order, supplies the cover URL and id. The album's tag holds the millisecond value for
 * that year and month. The deferreds are awaited in launch order, so the list stays in calendar
 * order and months with no items are dropped.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import app.gallery7.DateRangeUtils

class MonthAlbumsLoader(private val repository: GoogleRepository,
                                       private val year: Int) {

    suspend fun CoroutineScope.load(): MutableList<Album> {
        val monthAlbum = mutableListOf<Album>()
        val monthAlbumsDeferred = mutableListOf<Deferred<Album?>>()
        (0..11).forEach { month ->
            monthAlbumsDeferred.add(async {
                // Months are zero-based here (0..11). Only the first page of up to 50 items is
                // requested, because only the first item is used.
                val response = repository.searchMonthPhotos(year, month, GoogleRepository.PageCursor.SORT_BY_ASCENDING, 50, null)
                if (!response.mediaItems.isNullOrEmpty()) {
                    val firstItem = response.mediaItems[0] as GooglePhotoBean
                    val album = Album(
                        firstItem.baseUrl,
                        firstItem.id,
                        "GooglePhotosMonthAlbum[$month]",
                        null,
                        null,
                        DateRangeUtils.monthToString(month),
                        AlbumType.ALBUM_TYPE_MONTH
                    )
                    album.tag = DateRangeUtils.yearToMillSeconds(year, month)

                    album
                } else {
                    null
                }
            })
        }

        // Awaiting sequentially still lets all twelve searches run in parallel. It only fixes the
        // order in which the results are collected.
        monthAlbumsDeferred.forEach {
            it.await()?.run { monthAlbum.add(this) }
        }

        return monthAlbum
    }
}
