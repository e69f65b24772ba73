/*
 * Single-layout photo grid adapter with load-more. On each bind it reads the item's selection
 * state, scales and overlays the cell to match, and loads the thumbnail with Glide at the cell
 * size. That size comes from a SizeConfig built on first bind from the adapter's activity, the
 * tracked current activity, or a fallback. Local media items are keyed by a MediaStore signature
 * with no disk cache, and other items are disk-cached in full.
 */
package app.gallery.adapter2

import com.chad.library.adapter.base.module.LoadMoreModule

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.MediaStoreSignature
import android.app.Activity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.widget.PhotoItemView
import app.activity.tracker.GalleryManager
import app.cloudimage.GalleryItemTarget
import app.events.GallerySelection
import app.gallery5.LocalMediaItem
import app.gallery6.GalleryItem
import app.gallery6.SelectionState
import app.gallery7.ViewAnimations
import androidx.core.content.ContextCompat

open class PhotoAdapter<T : GalleryItem> : com.chad.library.adapter.base.BaseQuickAdapter<T, BaseViewHolder>(R.layout.g_item_photo_layout, null), LoadMoreModule {

    /**
     * Lazy, so the adapter's context is read only at first bind; NONE skips locking because
     * RecyclerView binds on the main thread.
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
        // Overlay for already-selected items at 40% opacity; the one lazy instance is reused on
        // every bind.
        ContextCompat.getDrawable(context, R.drawable.g_shape_photo_already_selected)?.apply { alpha = 102 /*255 * 0.4*/ }
    }

    private val selectedDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.g_shape_photo_selected)?.apply { alpha = 127 /*255 * 0.5*/ }
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        // findSelectedBean gives null for unselected items, so a non-null bean means selected, and
        // its state separates already-selected from selected.
        val (isSelected, isAlreadySelected) = GallerySelection.findSelectedBean(item)
            .let { bean -> (bean != null) to (bean?.state == SelectionState.STATE_ALREADY_SELECTED) }
        holder.getViewOrNull<PhotoItemView>(R.id.photo_item_view)?.let { itemView ->
            val scale = if (isSelected) 0.922f else 1f
            ViewAnimations.setScaleWithAnimation(itemView, scale)
            itemView.imgPhoto?.apply {
                // Both branches assign a value, so a recycled view never keeps the overlay of a
                // previous item.
                foreground = when {
                    isSelected -> if (isAlreadySelected) alreadySelectedDrawable else selectedDrawable
                    else -> null
                }
                // Local media use a MediaStore signature built from mime type, modify date and
                // orientation, so a changed file gets a new cache key; other sources are
                // disk-cached in full and fit inside the target.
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
            // Resource 0 clears the check mark for unselected items, which resets recycled views.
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
        }
    }
}
