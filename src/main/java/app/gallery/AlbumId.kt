/*
 * Wraps an album id string with equality by id, two predefined ids for all-photos and favorites,
 * and a prefixed key form.
 */
package app.gallery

class AlbumId(val id: String) {

	companion object {
		@JvmField
		val ALL_PHOTOS = AlbumId("AllPhotos")
		@JvmField
		val FAVORITES = AlbumId("Favorites")
	}

	/**
	 * For example, ALL_PHOTOS yields album:AllPhotos.
	 */
	fun toKey(): String = "album:$id"

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is AlbumId) return false
		return id == other.id
	}

	override fun hashCode(): Int = id.hashCode()
}
