/*
 * A bold, centered 18sp text view for a slot. setContent sets the text, setViewParam only stores
 * the banner config, and setEnabled switches between the primary and gray colours.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.layout3.ScreenConfig
import app.ui3.ResourceUtils
import com.zalrolix.fpuk.R
import bralaro.SlotView

class RotateTextView : AppCompatTextView , SlotView
{
    override fun setContent(s1: String?)
    {
        text=s1
    }
    override fun setViewParam(params: ScreenConfig.BannerConfig?)
    {
        uiParams=params
    }

    var uiParams: ScreenConfig.BannerConfig? =null
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setGravity(Gravity.CENTER)
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textSize = 18f
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val isEnabled = enabled

        when( isEnabled )
        {
            true ->  setTextColor(ResourceUtils.resourceToColor(R.color.colorPrimary))
            false -> setTextColor(ResourceUtils.resourceToColor(R.color.clrGray))
        }
        // Disabling also stops clicks, and enabling makes the view clickable even if it was not
        // clickable before.
        isClickable = isEnabled
    }

}
