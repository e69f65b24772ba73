package banner.upsell

import androidx.recyclerview.widget.RecyclerView
import app.imageloading2.ImageLoader
import com.zalrolix.screens.changelayout.ViewHolderBinder

class BoxItemBinder(
    val binder: BannerUpsellItem?
) : ViewHolderBinder<RecyclerView.ViewHolder> {

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, offset: Boolean) {
        // The cast throws if the holder is not an UpsellViewHolder.
        holder as UpsellViewHolder
        // With no item, the image keeps whatever it showed before.
        val url = binder?.linkList?.get(position) ?: return
        ImageLoader.getInstance().displayImage(holder.contentImage, url)
    }
}
