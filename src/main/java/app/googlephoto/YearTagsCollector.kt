/*
 * Turns each year album from YearAlbumsLoader into a pair of its title and its millisecond tag.
 * The loader's years-title header is dropped first, so only year albums are mapped.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class YearTagsCollector(private val repository: GoogleRepository) {

    suspend fun collect(): List<Pair<String, Long>> {
        val albums = withContext(Dispatchers.IO) {
            with(YearAlbumsLoader(repository)) { load() }
        }.toMutableList().apply {
            removeIf { it.type == AlbumType.ALBUM_TYPE_YEARS_TITLE }
        }
        return albums.map {
            Pair(it.title!!, it.tag as Long)
        }
    }
}
