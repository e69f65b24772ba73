package app.gallery

import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import app.gallery7.UiResources.resToString

fun Album.getAlbumTitle(): String {
	// An album with no title falls back to a localized placeholder string.
	return title ?: R.string.g_untitled_album.resToString()
}
