/*
 * Product item unit that shows one circular color swatch, built from the hex string stored under
 * the item's extras "color" key. The checked state is shown as the button's selected state, and
 * subtitles do not apply.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.colors.ColorUtils
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton
import app.display.ScreenUtils
import app.layout3.ScreenConfig
import app.upsell4.ProductItem

class CircleColorItemUnit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseItemUnit(context, attrs) {

    lateinit var button: WDCircleColorButton

    override fun bind(info: ProductItem, bannerConfig: ScreenConfig.BannerConfig?) {
        this.info = info

        // Clearing first lets bind run again without stacking swatches. Because button is replaced
        // on each bind, applyChecked must come after bind, and calling it before any bind throws.
        this.removeAllViews()

        run {
            val color = ColorUtils.colorWithHexString(info.extras?.optString("color"))
            button = WDCircleColorButton(context, color)
            val colorParams = ConstraintLayout.LayoutParams(ScreenUtils.dp2px(45f), ScreenUtils.dp2px(45f))
            this.addView(button, colorParams)
        }
    }

    override fun setSubtitleVisible(visible: Int) {

    }

    override fun applyChecked(checked: Boolean) {
        button.setSelected(checked)
    }
}
