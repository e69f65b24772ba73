package app.album

import app.gallery.albums.BaseRootAlbumAdapter
import app.gallery5.GalleryFolder

class FolderItemType : BaseRootAlbumAdapter<GalleryFolder>() {
    // View type chosen by the ordinal of the folder type.
    override fun getItemType(item: GalleryFolder): Int {
        // This depends on the declaration order of FolderType, so reordering it changes these
        // mappings. Ordinals 3–5, 7 and above 11 map to 0.
        return when (item.type.ordinal) {
            0, 1 -> 0
            2, 6, 8 -> 2
            9 -> 5
            10 -> 3
            11 -> 4
            else -> 0
        }
    }
}
