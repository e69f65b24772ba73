/*
 * Photo-cell provider, view type 2, that binds the same selection scale, overlay, check mark and
 * Glide thumbnail as PhotoAdapter and also shows a high-quality badge. Selection comes from
 * GallerySelection on each bind, and cell size comes from a lazily built SizeConfig. The badge
 * comes from either a GooglePhotoBean's print metadata or a Photo's quality flag. Every view state
 * is assigned on each bind because recycled views keep earlier values.
 */
package app.gallery.adapter2

import com.chad.library.adapter.base.provider.BaseItemProvider

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.MediaStoreSignature
import android.app.Activity
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.jallator.bean.Photo
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.widget.PhotoItemView
import app.activity.tracker.GalleryManager
import app.cloudimage.GalleryItemTarget
import app.events.GallerySelection
import app.gallery5.LocalMediaItem
import app.gallery6.GalleryItem
import app.gallery6.SelectionState
import app.gallery7.ViewAnimations
import androidx.core.content.ContextCompat

class PhotoItemProvider<T : GalleryItem> : BaseItemProvider<T>() {

    /**
     * Built at first bind from the provider's context if it is an Activity, else from
     * GalleryManager.currentActivity, else as FallbackSizeConfig; unsynchronized, for main-thread
     * binding.
     */
    private val sizeConfig by lazy(LazyThreadSafetyMode.NONE) {
        when (val scanActivity = context) {
            is Activity -> {
                ActivitySizeConfig(scanActivity)
            }
            else -> {
                GalleryManager.currentActivity?.let(::ActivitySizeConfig)
                    ?: FallbackSizeConfig()
            }
        }
    }

    private val alreadySelectedDrawable by lazy {
        // 102 of 255 is about 40% opacity; the selected overlay below uses 127, about 50%.
        ContextCompat.getDrawable(context, R.drawable.g_shape_photo_already_selected)?.apply { alpha = 102 /*255 * 0.4*/ }
    }

    private val selectedDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.g_shape_photo_selected)?.apply { alpha = 127 /*255 * 0.5*/ }
    }

    override val itemViewType: Int get() = 2

    override val layoutId: Int get() = R.layout.g_item_photo_layout

    override fun convert(helper: BaseViewHolder, item: T) {
        // A null bean means unselected; a bean with STATE_ALREADY_SELECTED gets the dimmer overlay
        // and its own check mark.
        val (isSelected, isAlreadySelected) = GallerySelection.findSelectedBean(item)
            .let { bean -> (bean != null) to (bean?.state == SelectionState.STATE_ALREADY_SELECTED) }
        val scale = if (isSelected) 0.922f else 1f
        helper.getViewOrNull<PhotoItemView>(R.id.photo_item_view)?.let { itemView ->
            ViewAnimations.setScaleWithAnimation(itemView, scale)
            itemView.imgPhoto?.apply {
                foreground = when {
                    isSelected -> if (isAlreadySelected) alreadySelectedDrawable else selectedDrawable
                    else -> null
                }
                // override passes columnWidth as width and width as height, and ActivitySizeConfig
                // makes the two equal, so the request is square. Local items skip the disk cache
                // and are keyed by a MediaStore signature, so a changed file is reloaded.
                if (item is LocalMediaItem) {
                    Glide.with(this).load(item.iconThumbnailPath)
                        .apply(
                            RequestOptions()
                                .signature(MediaStoreSignature(item.mimeType, item.dateModify, item.orientation))
                                .override(sizeConfig.columnWidth, sizeConfig.width)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.g_ic_default_image)
                        )
                        .listener(GalleryItemTarget(item)).into(this)
                } else {
                    Glide.with(this).load(item.iconThumbnailPath)
                        .apply(
                            RequestOptions()
                                .override(sizeConfig.columnWidth, sizeConfig.width)
                                .centerInside()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.g_ic_default_image)
                        )
                        .listener(GalleryItemTarget(item)).into(this)
                }
            }
            itemView.imgSelected?.setImageResource(
                when  {
                    isSelected -> {
                        when (isAlreadySelected) {
                            true -> R.drawable.g_ic_photo_already_selected
                            else -> R.drawable.g_ic_photo_selected
                        }
                    }
                    else -> 0
                }
            )


            // Null unless the item is a GooglePhotoBean with media metadata, photo data and print
            // metadata.
            val printMetadata = (item as? GooglePhotoBean)?.mediaMetadata?.run {
                photo?.printMetadata
            }
            val mediaQualityResult = item as? Photo
            // Either source marking high quality shows the badge; `== true` treats null as false.
            val isHighQuality = printMetadata?.isHighQuality == true || mediaQualityResult?.highQuality == true


            itemView.tvHighQuality?.visibility = if (isHighQuality) View.VISIBLE else View.GONE
            // The icon badge stays hidden in every case; only the text badge varies.
            itemView.ivHighQuality?.visibility = View.GONE
        }
    }
}
