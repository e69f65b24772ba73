/*
 * Builds the album lists for two sections of category entries, each headed by a title album. Both
 * functions run on Dispatchers.IO and turn each category into an Album with its cover and label
 * from the ContentCategory extensions. Each album stores its enum value in tag.
 */
package gallery.googlephoto.category

import app.googlephoto.GoogleRepository
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This order is the display order of the main section after its title.
 */
val mainCategories = listOf(
	ContentCategory.HOLIDAYS,
	ContentCategory.BIRTHDAYS,
	ContentCategory.PETS,
	ContentCategory.PEOPLE,
	ContentCategory.WEDDINGS,
	ContentCategory.LANDSCAPES,
	ContentCategory.CITYSCAPES,
	ContentCategory.NIGHT,
	ContentCategory.FOOD,
	ContentCategory.FLOWERS,
	ContentCategory.SPORT,
	ContentCategory.PERFORMANCES,
	ContentCategory.LANDMARKS
)

val otherCategories = listOf(
	ContentCategory.SELFIES,
	ContentCategory.SCREENSHOTS,
	ContentCategory.DOCUMENTS,
	ContentCategory.RECEIPTS,
	ContentCategory.WHITEBOARDS
)

suspend fun GoogleRepository.getCategories(): List<Album> {
	return withContext(Dispatchers.IO) {
		val categories = ArrayList<Album>()
		for (c in mainCategories) {
			// The third argument is built from the enum name, e.g.
			// GooglePhotosCategoryAlbum[PETS], so each entry gets a distinct string.
			val album = Album(
				c.coverPhotoUrl(),
				null,
				"GooglePhotosCategoryAlbum[${c.name}]",
				null,
				null,
				c.displayName(),
				AlbumType.ALBUM_TYPE_CATEGORIES
			).apply { tag = c }
			categories.add(album)
		}
		if (categories.isNotEmpty()) {
			// The title goes at index 0. Because mainCategories is a fixed non-empty list, the
			// title is always added, giving 14 albums for 13 categories.
			categories.add(
				0,
				Album(
					null,
					null,
					null,
					null,
					null,
					Album.NAME_CATEGORIES,
					AlbumType.ALBUM_TYPE_CATEGORIES_TITLE
				)
			)
		}
		categories
	}
}

/**
 * Same shape as getCategories, but over otherCategories with the OTHER types. It returns 6 albums:
 * the Album.NAME_OTHER title plus 5 categories.
 */
suspend fun GoogleRepository.getOther(): List<Album> {
	return withContext(Dispatchers.IO) {
		val categories = ArrayList<Album>()
		for (c in otherCategories) {
			val album = Album(
				c.coverPhotoUrl(),
				null,
				"GooglePhotosCategoryAlbum[${c.name}]",
				null,
				null,
				c.displayName(),
				AlbumType.ALBUM_TYPE_OTHER
			).apply { tag = c }
			categories.add(album)
		}
		if (categories.isNotEmpty()) {
			categories.add(
				0, Album(
					null,
					null,
					null,
					null,
					null,
					Album.NAME_OTHER,
					AlbumType.ALBUM_TYPE_OTHER_TITLE
				)
			)
		}
		categories
	}
}
