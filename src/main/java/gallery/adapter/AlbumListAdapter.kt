/*
 * Binds Album beans through the generic album item adapter, adding nothing of its own.
 */
package gallery.adapter

import app.gallery.albums.AlbumItemAdapter
import com.zalrolix.gallerylib.facebook.bean.Album

class AlbumListAdapter : AlbumItemAdapter<Album>()
