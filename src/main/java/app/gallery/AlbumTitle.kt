/*
 * Gives an album's title, or a localized untitled-album string when the title is null.
 */
package app.gallery

import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import app.gallery7.UiResources

fun Album.getAlbumTitle(): String {
	return title ?: UiResources.resToString(R.string.g_untitled_album)
}
