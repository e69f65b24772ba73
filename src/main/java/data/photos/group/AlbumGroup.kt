/*
 * An album group keyed "album:" plus id; equality and hashing use the id alone, so groups with
 * equal ids are equal.
 */
package data.photos.group

class AlbumGroup(val id: String) : PhotoGroup {
    override fun key() = "album:$id"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumGroup) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        val allPhotos = AlbumGroup("AllPhotos")
        val camera = AlbumGroup("Camera")
    }
}
