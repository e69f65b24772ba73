/*
 * Wraps a list of Google Photos albums or local folders in one list-type item, which
 * AlbumsListItemProvider renders as a nested list.
 */
package app.gallery.albums

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import app.gallery5.GalleryFolder

fun googlePhotoAlbumsList(albums: List<Album>) =
    Album(null, null, null, 0, null, null, AlbumType.ALBUM_TYPE_LIST, albums)

fun localAlbumsList(folders: List<GalleryFolder>) =
    GalleryFolder(type = GalleryFolder.FolderType.FOLDER_TYPE_LIST, folders = folders)
