/*
 * Builds a RecyclerView holder for upsells: a RelativeLayout that fills its parent wraps one
 * ImageView, and both views are handed to UpsellViewHolder. The companion holds groups of custom
 * attribute ids as int arrays, which @JvmField exposes to Java as static fields.
 */
package app.util2

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.display.ScreenUtils
import banner.upsell.UpsellViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.screens.changelayout.ViewHolderCreator

class ImageViewHolderFactory : ViewHolderCreator<UpsellViewHolder> {
    /**
     * Each call builds new views in code rather than inflating XML, so all sizing comes from the
     * layout params set here.
     */
    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layout = RelativeLayout(parent.context)
        // -1 is MATCH_PARENT for both width and height, so the layout asks to fill whatever parent
        // it is added to.
        layout.setLayoutParams(ViewGroup.LayoutParams(-1, -1))
        val imageView = ImageView(parent.context)
        val imageParams = ViewGroup.MarginLayoutParams(-1, -1)
        // Only the right edge gets a margin: dp2px turns 80 dp into pixels, so the image stops 80
        // dp short of the layout's right side.
        imageParams.setMargins(0, 0, ScreenUtils.dp2px(80f), 0)
        imageView.setLayoutParams(imageParams)
        layout.addView(imageView)
        return UpsellViewHolder(layout, imageView)
    }

    /**
     * When one of these arrays is passed to obtainStyledAttributes, the returned TypedArray is
     * read by position in the array, so order matters. For example, donut_max is at index 8,
     * selectionDivider is at index 4 in pickerAttrs, and zoomIn is the last of animationAttrs' 26
     * entries, at index 25. Reordering or inserting ids shifts every later index.
     */
    companion object {
        @JvmField
        val donutAttrs: IntArray = intArrayOf(
            R.attr.donut_background_color,
            R.attr.donut_circle_starting_degree,
            R.attr.donut_finished_color,
            R.attr.donut_finished_stroke_width,
            R.attr.donut_inner_bottom_text,
            R.attr.donut_inner_bottom_text_color,
            R.attr.donut_inner_bottom_text_size,
            R.attr.donut_inner_drawable,
            R.attr.donut_max,
            R.attr.donut_prefix_text,
            R.attr.donut_progress,
            R.attr.donut_show_text,
            R.attr.donut_suffix_text,
            R.attr.donut_text,
            R.attr.donut_text_color,
            R.attr.donut_text_size,
            R.attr.donut_unfinished_color,
            R.attr.donut_unfinished_stroke_width
        )
        @JvmField
        val pickerAttrs: IntArray = intArrayOf(
            R.attr.internalMaxHeight,
            R.attr.internalMaxWidth,
            R.attr.internalMinHeight,
            R.attr.internalMinWidth,
            R.attr.selectionDivider,
            R.attr.selectionDividerHeight,
            R.attr.selectionDividersDistance
        )
        @JvmField
        val appTextAttrs: IntArray = intArrayOf(R.attr.app, R.attr.text)
        @JvmField
        val mcRibHomeAttrs: IntArray = intArrayOf(R.attr.isMcRibHome)
        @JvmField
        val typeAttrs: IntArray = intArrayOf(R.attr.type)
        @JvmField
        val billingStyleAttrs: IntArray = intArrayOf(R.attr.isBillingStyle)
        /**
         * itemTitle is at index 3, after itemNewText, itemSrc and itemSubTitle.
         */
        @JvmField
        val itemAttrs: IntArray = intArrayOf(R.attr.itemNewText, R.attr.itemSrc, R.attr.itemSubTitle, R.attr.itemTitle)
        @JvmField
        val animationAttrs: IntArray = intArrayOf(
            R.attr.bottomAnimation,
            R.attr.bottomComeIn,
            R.attr.endAlpha,
            R.attr.endHeight,
            R.attr.endHeightRate,
            R.attr.endTimePercent,
            R.attr.endWidth,
            R.attr.endX,
            R.attr.endY,
            R.attr.heightRate,
            R.attr.keepHeight,
            R.attr.leftComeIn,
            R.attr.parentId,
            R.attr.previewStatus,
            R.attr.showAlpha,
            R.attr.showTimePercent,
            R.attr.showWidth,
            R.attr.showX,
            R.attr.showY,
            R.attr.startAgainTimePercent,
            R.attr.startAlpha,
            R.attr.startTimePercent,
            R.attr.startWidth,
            R.attr.startX,
            R.attr.startY,
            R.attr.zoomIn
        )
    }
}
