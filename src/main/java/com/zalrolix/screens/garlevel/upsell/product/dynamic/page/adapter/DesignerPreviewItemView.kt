/*
 * Inflates one preview item, builds the color state list its text uses, and sizes itself from the
 * shared item width. ItemWidthHolder.itemWidth must already be set before construction, since init
 * reads it once.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.TopPreviewItemBinding
import app.cart.dynamic.DesignerPreviewBean
import app.colors.ColorUtils
import app.display.ScreenUtils
import app.layout2.ItemWidthHolder
import app.layout3.ScreenConfig
import app.ui3.ColorStateListFactory
import app.ui3.ResourceUtils
import com.zalrolix.fpuk.R

class DesignerPreviewItemView(context: Context, uiParam: ScreenConfig.BannerConfig?) : ConstraintLayout(context) {
    val binding: TopPreviewItemBinding
    lateinit var colorStateList: ColorStateList
    lateinit var current: DesignerPreviewBean

    init {
        binding = TopPreviewItemBinding.inflate(LayoutInflater.from(context), this, true)
        // a configured banner color replaces the primary color
        val color = if (uiParam?.color?.isNotEmpty() == true){
            null
        } else {
            ResourceUtils.resourceToColor(R.color.colorPrimary)
        }
        colorStateList = ColorStateListFactory.createColorStateList(
            color ?: ColorUtils.colorWithHexString(uiParam?.color),
            ResourceUtils.resourceToColor(R.color.btn_default_holo_gray_color)
        )
        // The -2 wrap_content values are overwritten. Height is the width plus 24dp, so a 312px
        // item at 3x density is 312 + 72 = 384px tall.
        layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
            ItemWidthHolder.itemWidth.let {
                width = it
                height = it + ScreenUtils.dp2px(24F)
            }
        }
    }

    fun setChecked(isChecked: Boolean) {
        binding.contentRoot.isEnabled = isChecked
    }
}
