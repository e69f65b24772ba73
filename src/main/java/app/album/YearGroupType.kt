/*
 * Gives year-group folders view type 2 and every other folder 0, in a section adapter built with
 * false.
 */
package app.album

import app.gallery.albums.AlbumSectionAdapter
import app.gallery5.GalleryFolder

class YearGroupType : AlbumSectionAdapter<GalleryFolder>(false) {
    override fun itemType(item: GalleryFolder): Int {
        return if (item.type == GalleryFolder.FolderType.FOLDER_TYPE_YEAR_GROUP) {
            2
        } else {
            0
        }
    }
}
