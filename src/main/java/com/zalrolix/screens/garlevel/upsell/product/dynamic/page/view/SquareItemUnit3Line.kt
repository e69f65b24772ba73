/*
 * Three-line square tile for a product item, showing a title, a free-text line and a price line.
 * bind fills them and, when a border colour is configured, builds a bordered selector kept in
 * customBg. applyChecked switches between a fixed checked shape and either that selector or a
 * default unchecked shape. Calls to change subtitle visibility have no effect.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.core.widget.TextViewCompat
import app.colors.ColorUtils
import com.zalrolix.fpuk.R
import app.layout3.ScreenConfig
import app.binding2.SquareItemUnit3LineBinding
import app.display.ScreenUtils
import app.core3.LocaleHelper
import app.designer.AppSettings
import app.ui3.DrawableFactory.getDrawable
import app.ui3.DrawableFactory.getSelectorDrawable
import app.upsell4.ProductItem

class SquareItemUnit3Line @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : BaseItemUnit(context, attrs) {

    val binding = SquareItemUnit3LineBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
    )

    override fun bind(info: ProductItem, viewParam: ScreenConfig.BannerConfig?) {
        // Only desc1 auto-sizes, from 8sp to 20sp in 1sp steps; the title and price keep their
        // layout sizes.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                binding.desc1,
                8,
                20,
                1,
                TypedValue.COMPLEX_UNIT_SP
        )

        this.info = info

        // title has the highest priority, then size
        binding.title.text =
                if (!info.title.isNullOrEmpty()) info.title.trim() else info.size.trim()
        // desc1 takes the item's text as is, with no trim or empty check, while desc2 always shows
        // the price formatted by LocaleHelper.
        binding.desc1.text = info.text
        binding.desc2.text = LocaleHelper.getRegionPrice_EffectiveInteger(info.price, true)

        val appConfig = AppSettings.getInstance().currentConfig()
        // Without a border colour, customBg keeps any earlier value and the layout background
        // stays.
        if (!appConfig?.borderColor.isNullOrEmpty()) {
            customBg = getSelectorDrawable(
                    getDrawable(
                            resources.getColor(android.R.color.transparent, null),
                            ColorUtils.colorWithHexString(appConfig?.borderColor),
                            ScreenUtils.dp2px(4f).toFloat(),
                            ScreenUtils.dp2px(1.25f)
                    ),
                    null,
                    getDrawable(
                            resources.getColor(R.color.color_eeeeeeee, null),
                            ColorUtils.colorWithHexString(appConfig?.borderColor),
                            ScreenUtils.dp2px(4f).toFloat(),
                            ScreenUtils.dp2px(1.25f)
                    )
            ) as StateListDrawable
            binding.root.background = customBg
        }
    }

    override fun applyChecked(checked: Boolean) {
        // An unchanged state returns early so the current background is not replaced.
        if (this.checked == checked) {
            return
        }
        this.checked = checked
        if (checked) {
            binding.root.setBackgroundResource(R.drawable.shape_button_stroke_checked)
        } else {
            if (customBg != null) {
                binding.root.background = customBg
            } else {
                binding.root.setBackgroundResource(R.drawable.shape_button_stroke_unchecked)
            }
        }
    }

    /**
     * Does nothing, so callers cannot hide desc1 or desc2 through this method.
     */
    override fun setSubtitleVisible(visibility: Int) {
    }

    /**
     * Assigned only in bind and not reset when a later bind finds no border colour.
     */
    var customBg: Drawable? = null

}
