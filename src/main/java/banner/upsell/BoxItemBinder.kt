/*
 * Binds one box-preview page by loading the item's link at the page position into the holder's
 * content image.
 */
package banner.upsell

import app.imageloading2.ImageLoader
import com.zalrolix.screens.changelayout.ViewHolderBinder

class BoxItemBinder(
    val binder: BannerUpsellItem?
) : ViewHolderBinder<UpsellViewHolder> {

    override fun bindViewHolder(holder: UpsellViewHolder, position: Int, offset: Boolean) {
        val url = binder?.linkList?.get(position) ?: return
        ImageLoader.getInstance().displayImage(holder.contentImage, url)
    }
}
