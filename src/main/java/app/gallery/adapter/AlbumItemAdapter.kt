/*
 * Album list adapter that keeps the base binding, then replaces the album title text with the
 * gallery name, reformatted by DateFormatter as a date.
 */
package app.gallery.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.jallator.bean.Album
import app.gallery.util.DateFormatter

class AlbumItemAdapter : app.gallery.albums.AlbumItemAdapter<Album>() {
    override fun convert(holder: BaseViewHolder, item: Album) {
        super.convert(holder, item)
        holder.setText(R.id.tv_album, DateFormatter.formatDate(item.galleryName))
    }
}
