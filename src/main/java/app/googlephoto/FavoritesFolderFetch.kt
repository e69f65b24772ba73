/*
 * Builds a favorites folder entry by searching the repository for up to 50 items with the
 * favorites feature filter and wrapping the first result's URL and id into an Album of the
 * favorites type. A null or empty mediaItems list makes fetch return null.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.Feature
import com.zalrolix.gallerylib.googlephoto.bean.FeatureFilter
import com.zalrolix.gallerylib.googlephoto.bean.Filters
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody

class FavoritesFolderFetch(private val repository: GoogleRepository) {
    suspend fun fetch(): Album? {
        val feature = Filters (
            featureFilter = FeatureFilter(Feature.FAVORITES)
        )
        val requestBody = SearchRequestBody(
            pageSize = 50,
            filters = feature
        )
        val searchResult = repository.search(requestBody)
        val list = searchResult.mediaItems ?: arrayListOf()
        if (list.isNotEmpty()) {
            // The first favorite item serves as the folder's cover
            val bean = list[0]
            return Album(bean.baseUrl,
                bean.id,"GooglePhotoFavorites", null, null,
                Album.NAME_FAVORITES, AlbumType.ALBUM_TYPE_FAVORITES
            )
        }
        return null
    }
}
