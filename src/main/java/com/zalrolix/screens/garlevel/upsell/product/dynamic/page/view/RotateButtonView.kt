/*
 * A capsule button with an icon and a label that can fill a slot. setContent sets the label.
 * setViewParam colours the border, icon and text from the configured hex colour, or from a default
 * resource colour when none is given. setEnabled switches these parts between their enabled and
 * disabled colours and dims the view.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.children
import app.binding2.RotateButtonBinding
import app.colors.ColorUtils
import app.display.ScreenUtils
import app.layout3.ScreenConfig
import app.ui3.ResourceUtils
import com.zalrolix.fpuk.R
import bralaro.SlotView

class RotateButtonView : LinearLayout , SlotView
{
    override fun setContent(s1: String?) { binding.rotateText.text = s1}
    override fun setViewParam(params: ScreenConfig.BannerConfig?) {
        uiParams=params
        val colorHex = params?.color
        val normalColor = colorHex?.let{ColorUtils.colorWithHexString(it)}?:ResourceUtils.resourceToColor(R.color.color_dz_subtitle)
        val disableColor = ResourceUtils.resourceToColor(R.color.color_757575)

        // mutate keeps the stroke change from reaching other users of this drawable; the casts
        // require the resource to be an inset wrapping a gradient shape.
        val inset = context.resources.getDrawable(R.drawable.shape_btn_capsule).mutate() as InsetDrawable
        val drawable = inset.drawable as GradientDrawable
        // Enabled state uses the normal color, every other state the disabled one
        val list = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(normalColor, disableColor)
        )
        drawable.setStroke(ScreenUtils.dp2px(1f), list)
        binding.container.background = drawable

        binding.rotateImage.imageTintList = list
        binding.rotateText.setTextColor(list)
    }

    var uiParams: ScreenConfig.BannerConfig? =null
    var binding:RotateButtonBinding
    lateinit var colorStateList:ColorStateList
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = RotateButtonBinding.inflate(LayoutInflater.from(context),this,true)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.run {
            root.isEnabled = enabled
            container.isEnabled = enabled
            rotateImage.isEnabled = enabled
            rotateText.isEnabled = enabled
            // Alpha and children refer to this view, because the binding has neither. A child at
            // 0.8 inside the view at 0.5 shows at 0.4 overall.
            alpha = if(enabled) 1f else 0.5f
            children.forEach {it.alpha=if(enabled) 1f else 0.8f }
        }
    }

}
