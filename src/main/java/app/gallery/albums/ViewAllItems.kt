/*
 * Shared "view all" marker items, one for local folders and one for Google Photos albums.
 */
package app.gallery.albums

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import app.gallery5.GalleryFolder

/**
 * Folder item whose type is FOLDER_TYPE_VIEW_ALL.
 */
val localViewAll = GalleryFolder(type = GalleryFolder.FolderType.FOLDER_TYPE_VIEW_ALL)
/**
 * Album item with all other fields empty or zero and type ALBUM_TYPE_VIEW_ALL.
 */
val googlePhotoViewAll = Album(null, null, null, 0, null, null, AlbumType.ALBUM_TYPE_VIEW_ALL)
