/*
 * Refreshes Google Photos albums and photos whose URLs have expired by querying the repository
 * again on the IO dispatcher. All-photos, favorites, year, month and category albums keep their
 * data and only get a new cover URL. Regular and shared albums are fetched again by id, as are
 * photos.
 */
package app.gallery

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import app.googlephoto.GoogleRepository
import app.googlephoto.GetMediaItemCoroutine
import app.googlephoto.albumCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 返回新的相册信息.
 * 在缩略图过期的情况下, 之前获得的[Album.coverPhotoBaseUrl]也无法使用了.
 * 此时需要重新查询并生成1张新的缩略图, 生成新的[Album.coverPhotoBaseUrl]
 *
 * @return 返回新的相册信息.
 */
suspend fun Album.getNewAlbumOnUrlExpired(): Album? {
	return when (type) {
		AlbumType.ALBUM_TYPE_ALL_PHOTOS,
		AlbumType.ALBUM_TYPE_FAVORITES,
		AlbumType.ALBUM_TYPE_YEAR,
		AlbumType.ALBUM_TYPE_MONTH,
		AlbumType.ALBUM_TYPE_CATEGORIES -> {
			val photoId = coverPhotoMediaItemId
			if (photoId != null) {
				val repo = GoogleRepository.instance
				// Fetches the cover's media item again. If the item or its thumbnail path is null,
				// the old cover URL stays as it is.
				val newCoverPhoto = withContext(Dispatchers.IO) { GetMediaItemCoroutine(repo, photoId)() }
				if (newCoverPhoto?.iconThumbnailPath != null) {
					// 需要更新封面图的URL
					coverPhotoBaseUrl = newCoverPhoto.iconThumbnailPath
				}
			}
			// Returns the same instance, possibly updated, even when there is no cover id to
			// refresh with.
			return this
		}

		AlbumType.ALBUM_TYPE_ALBUM, AlbumType.ALBUM_TYPE_SHARED_ALBUM -> {
			// Without an album id nothing can be fetched, so null is returned.
			val albumId = id ?: return null
			val repo = GoogleRepository.instance
			return withContext(Dispatchers.IO) { albumCoroutine(repo, albumId) }
		}

		else -> {
			// Any other album type cannot be refreshed and yields null.
			null
		}
	}
}

suspend fun GooglePhotoBean.getNewPhotoOnUrlExpired(): GooglePhotoBean? {
	// A photo without an id yields null; otherwise the result of the new fetch is returned as is.
	val photoId = id ?: return null
	val repo = GoogleRepository.instance
	return withContext(Dispatchers.IO) { GetMediaItemCoroutine(repo, photoId)() }
}
