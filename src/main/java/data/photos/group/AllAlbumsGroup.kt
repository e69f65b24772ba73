/*
 * Has the fixed key "albums"; with no equals override, instances compare by identity.
 */
package data.photos.group

class AllAlbumsGroup : PhotoGroup {
    override fun key() = "albums"
}
