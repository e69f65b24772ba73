/*
 * Square option tile for a product item. bind fills a title and a price-or-custom subtitle from
 * the item and app settings, and may build a bordered background kept in customBg. applyChecked
 * shows a fixed checked shape, and on uncheck it restores that background or a default shape.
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
import app.binding2.SizePickerSquareUnitBinding
import app.display.ScreenUtils
import app.core3.LocaleHelper
import app.designer.AppSettings
import app.ui3.DrawableFactory.getDrawable
import app.ui3.DrawableFactory.getSelectorDrawable
import app.upsell4.ProductItem

class SquareItemUnit @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : BaseItemUnit(context, attrs) {

    val binding = SizePickerSquareUnitBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
    )

    override fun bind(info: ProductItem, viewParam: ScreenConfig.BannerConfig?) {
        // The subtitle shrinks from 20sp to 8sp in 1sp steps; the title below uses a 16sp ceiling.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                binding.subtitle,
                8,
                20,
                1,
                TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                binding.title,
                8,
                16,
                1,
                TypedValue.COMPLEX_UNIT_SP
        )

        this.info = info

        // title has the highest priority, second is sizeTitle, then size
        binding.title.text = if (!info.title.isNullOrEmpty()) {
            // For example, title " XL " gives "XL"; a null or empty title and sizeTitle fall
            // through to size.
            info.title.trim()
        } else if (!info.sizeTitle.isNullOrEmpty()) {
            info.sizeTitle.trim()
        } else {
            info.size.trim()
        }

        // A missing viewParam, addition or entry gives 0, and only values above 0 override the
        // layout's maxLines; for example, 2 caps the title at two lines.
        val mainTitleMaxLine = viewParam?.addition?.optInt("main_title_max_line_android", 0) ?: 0
        if (mainTitleMaxLine > 0) {
            binding.title.maxLines = mainTitleMaxLine
        }

        val appConfig = AppSettings.getInstance().currentConfig()
        // The imageUrl string is shown only when the current config enables custom subtitles and
        // the string is non-empty; otherwise the price is formatted by LocaleHelper.
        if (appConfig?.showCustomSubtitle == true && !info.imageUrl.isNullOrEmpty()) {
            binding.subtitle.text = info.imageUrl
        } else {
            binding.subtitle.text = LocaleHelper.getRegionPrice_EffectiveInteger(info.price, true)
        }
        binding.subtitle.visibility = info.decimals

        // With no border colour, customBg keeps any earlier value and the background is left
        // alone.
        if (!appConfig?.borderColor.isNullOrEmpty()) {
            // Both drawables share the border colour and dp sizes, differing only in fill; the
            // cast throws if the result is not a StateListDrawable.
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
        // An unchanged state returns before touching the background.
        if (this.checked == checked) {
            return
        }
        this.checked = checked
        if (checked) {
            binding.root.setBackgroundResource(R.drawable.shape_button_stroke_checked)
        } else {
            customBg?.let {
                binding.root.background = it
            } ?: run {
                binding.root.setBackgroundResource(R.drawable.shape_button_stroke_unchecked)
            }
        }
    }

    override fun setSubtitleVisible(visibility: Int) {
        binding.subtitle.visibility = visibility
    }

    /**
     * Only bind assigns this and nothing here clears it, so an earlier border keeps being restored
     * even after a rebind without a border colour.
     */
    var customBg: Drawable? = null

}
