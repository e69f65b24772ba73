/*
 * Gives the years and albums title folders view type 2 and every other folder 0, in a section
 * adapter built with true.
 */
package app.album

import app.gallery.albums.AlbumSectionAdapter
import app.gallery5.GalleryFolder

class TitleFolderType : AlbumSectionAdapter<GalleryFolder>(true) {

    override fun itemType(item: GalleryFolder): Int {
        return when (item.type) {
            GalleryFolder.FolderType.FOLDER_TYPE_YEARS_TITLE, GalleryFolder.FolderType.FOLDER_TYPE_ALBUMS_TITLE -> {
                2
            }
            else -> 0
        }
    }
}
