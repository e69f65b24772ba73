/*
 * Has the fixed key "yearAlbums"; with no equals override, instances compare by identity.
 */
package data.photos.group

class YearAlbumsGroup : PhotoGroup {
    override fun key() = "yearAlbums"
}
