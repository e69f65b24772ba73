package app.gallery.albums

import app.gallery5.GalleryFolder

/**
 * The local folders inside a list row; year folders use the year album cell.
 */
class FolderListAdapter(
    getParentWidth: () -> Int,
    onItemClick: (GalleryFolder) -> Unit
) : BaseAlbumsAdapter<GalleryFolder>(getParentWidth, onItemClick) {

    override fun getItemType(item: GalleryFolder): Int =
        if (item.type == GalleryFolder.FolderType.FOLDER_TYPE_YEAR) 1 else 0
}
