/*
 * Binds each gallery item in a paged preview list to its image view. Glide loads the item's
 * download path, shows a default placeholder while loading, and reports the outcome to a listener
 * built from that item. Rows without the img_detail view are skipped silently.
 */
package preview

import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem
import app.cloudimage.GalleryItemTarget
import com.chad.library.adapter.base.module.LoadMoreModule

class PreviewImageAdapter :  BaseQuickAdapter<GalleryItem, BaseViewHolder>(R.layout.g_item_preview, null),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GalleryItem) {


        (holder.getViewOrNull(R.id.img_detail) as AppCompatImageView?)?.let { iv ->

            Glide
                    .with(context)
                .load(item.downloadPath)
                .placeholder(R.drawable.g_ic_default_image)
                .listener(GalleryItemTarget(item))
                .into(iv)

        }
    }

}
