/*
 * Binds an album row, view type 3 among the providers BaseGalleryAdapter registers, by loading the
 * album thumbnail with Glide and showing the album name.
 */
package app.gallery.adapter2

import com.chad.library.adapter.base.provider.BaseItemProvider

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem

class AlbumItemProvider<T : GalleryItem> : BaseItemProvider<T>() {

    override val itemViewType: Int get() = 3

    override val layoutId: Int get() = R.layout.g_item_album

    override fun convert(helper: BaseViewHolder, item: T) {
        // Views missing from the layout are skipped instead of failing; the placeholder shows
        // while the thumbnail loads, and dontAnimate drops Glide's fade-in.
        helper.getViewOrNull<AppCompatImageView>(R.id.img_album)?.apply {
            Glide.with(this).load(item.iconThumbnailPath)
                .centerCrop()
                .placeholder(R.drawable.g_ic_default_image)
                .dontAnimate()
                .into(this)
        }
        helper.getViewOrNull<AppCompatTextView>(R.id.tv_album)?.apply {
            text = item.galleryName
        }
    }
}
