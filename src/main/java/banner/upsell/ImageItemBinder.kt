/*
 * Loads the banner item's link at the bound position into a holder whose root view is an image
 * view.
 */
package banner.upsell

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.imageloading2.ImageLoader
import com.zalrolix.screens.changelayout.ViewHolderBinder

class ImageItemBinder(
    val binder: BannerUpsellItem?
) : ViewHolderBinder<RecyclerView.ViewHolder> {
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, offset: Boolean) {
        // This cast throws for any other holder type, so this binder only fits adapters that
        // create ImageViewHolder.
        holder as ImageViewHolder
        val url = binder?.linkList?.get(position) ?: return
        ImageLoader.getInstance().displayImage(holder.itemView as ImageView, url)
    }

}
