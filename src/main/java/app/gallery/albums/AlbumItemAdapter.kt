/*
 * Base adapter for album grid cells using the g_item_album layout, with load-more paging from
 * LoadMoreModule. Subclasses fix the item type; each cell shows the item's thumbnail and its name.
 */
package app.gallery.albums

import com.chad.library.adapter.base.module.LoadMoreModule

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem
import com.chad.library.adapter.base.BaseQuickAdapter
import app.gallery7.UiResources

abstract class AlbumItemAdapter<T : GalleryItem> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.g_item_album, null), LoadMoreModule {
    // Binds the album cover and name
    override fun convert(holder: BaseViewHolder, item: T) {
        val imgAlbum = holder.getViewOrNull<AppCompatImageView>(R.id.img_album)
        if (imgAlbum != null) {
            // Loads the thumbnail path center-cropped, shows a default image until it arrives and
            // skips Glide's fade animation.
            Glide.with(context).load(item.iconThumbnailPath).centerCrop().placeholder(R.drawable.g_ic_default_image).dontAnimate().into(imgAlbum)
        }
        val tvAlbum = holder.getViewOrNull<AppCompatTextView>(R.id.tv_album)
        if (tvAlbum != null) {
            val name = item.galleryName
            // An empty name falls back to the localized untitled-album string.
            tvAlbum.text = if (name.isEmpty()) UiResources.resToString(R.string.g_untitled_album) else name
        }
    }
}
