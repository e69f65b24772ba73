package app.gallery.albums

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType

/**
 * The Google Photos albums inside a list row; year albums use the year album cell.
 */
class AlbumListAdapter(
    getParentWidth: () -> Int,
    onItemClick: (Album) -> Unit
) : BaseAlbumsAdapter<Album>(getParentWidth, onItemClick) {

    override fun getItemType(item: Album): Int = if (item.type == AlbumType.ALBUM_TYPE_YEAR) 1 else 0
}
