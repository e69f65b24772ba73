/*
 * Builds a row of round selectable buttons, one per item, in a vertical container with an optional
 * tip line above. setupButtons is the only entry point: it discards earlier content, picks a
 * scrolling or centered row from the item count, sizes cells from the screen width, adds a pattern
 * or colour button per item and, when the selected one lies past the first screen, posts a scroll
 * to it. One click listener is shared by all buttons, and each button's tag is its item name.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.colors.ColorUtils
import app.core3.AppState
import app.display.ScreenUtils
import com.zalrolix.screens.garlevel.upsell.menu.WDCirclePatternButton
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton
import bralaro.ScrollToIndexTask
import kotlin.math.floor

class MixedRoundButtonsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Buttons from the last setupButtons call, in item order; its size also serves as the running
     * count while building.
     */
    var colorRoundButtons = mutableListOf<View>()
    private lateinit var buttonsLayout: LinearLayout
    private lateinit var buttonsRelativeLayout: RelativeLayout
    /**
     * Created on every setupButtons call but attached only when the row scrolls; reading it before
     * the first call throws.
     */
    lateinit var scrollView: HorizontalScrollView
    private lateinit var tipsView: TextView
    /**
     * Number of cells sharing the usable width: 6.4 for a scrolling row, floored to 6 for a
     * centered one.
     */
    private var visibleButtonCount = 6.4

    fun setupButtons(context: Context, paramData: ButtonsParam) {
        colorRoundButtons.clear()
        removeAllViews()
        // Reset because an earlier call with few items may have floored it to 6.
        visibleButtonCount = 6.4
        orientation = VERTICAL
        buttonsLayout = LinearLayout(context)
        buttonsLayout.orientation = HORIZONTAL
        buttonsLayout.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        buttonsRelativeLayout = RelativeLayout(context)
        buttonsRelativeLayout.gravity = android.view.Gravity.CENTER
        buttonsRelativeLayout.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        if (paramData.showTips) {
            tipsView = TextView(context)
            tipsView.text = paramData.tipsText
            tipsView.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = ScreenUtils.dp2px(8f) }
            tipsView.gravity = Gravity.CENTER
            addView(tipsView)
        }

        scrollView = HorizontalScrollView(context)
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.overScrollMode = OVER_SCROLL_NEVER
        // With at least as many items as fit on screen the row scrolls, otherwise it is centered
        val buttonNumber: Boolean = paramData.items.size >= visibleButtonCount
        // Six items or fewer: each cell becomes one sixth of the usable width.
        if (!buttonNumber) {
            visibleButtonCount = floor(visibleButtonCount)
        }
        if (buttonNumber) {
            scrollView.addView(buttonsLayout)
            addView(scrollView)
        } else {
            buttonsRelativeLayout.addView(buttonsLayout)
            addView(buttonsRelativeLayout)
        }

        // Example: on a 1080px screen where dp2px(34f) gives 102, the cell width is 978 / 6.4 =
        // 152px, or 163px when floored to 6.
        val width =
            ((ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(34f)) / visibleButtonCount).toInt()
        for (item in paramData.items) {
            val frameLayout = LinearLayout(context)
            frameLayout.gravity = android.view.Gravity.CENTER
            val colorLayoutParams: LinearLayout.LayoutParams
            val buttonLayoutParams: LinearLayout.LayoutParams
            // Tablets get a fixed 60dp button, PHONE_1x2 screens a full-cell button, and other
            // screens 90% of the cell (152px gives 136px).
            if (ScreenUtils.isPossibleTabletDevice(AppState.getApplication())) {
                val buttonSize = ScreenUtils.dp2px(60f)
                colorLayoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                buttonLayoutParams = LinearLayout.LayoutParams(buttonSize, buttonSize)
            } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) === ScreenUtils.ScreenType.PHONE_1x2) {
                val size = width
                colorLayoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                buttonLayoutParams = LinearLayout.LayoutParams(size, size)
            } else {
                colorLayoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                val size = (width * 0.9f).toInt()
                buttonLayoutParams = LinearLayout.LayoutParams(size, size)
            }
            frameLayout.orientation = VERTICAL
            frameLayout.tag = item.name

            // Only the exact type "patten" makes a pattern button from the image; any other type
            // passes its color to colorWithHexString.
            val button =
                if (item.type == "patten") WDCirclePatternButton(
                    this.context,
                    item.image
                ) else WDCircleColorButton(this.context, ColorUtils.colorWithHexString(item.color))
            // Item names are non-null, so a null selectedTag selects nothing.
            if (TextUtils.equals(item.name, paramData.selectedTag)) button.isSelected = true
            button.tag = item.name
            button.setOnClickListener(paramData.clickListener)
            colorRoundButtons.add(button)
            frameLayout.addView(button, buttonLayoutParams)

            // The size already counts this button, so it is 1 for the first item and equals the
            // item count for the last; a single item gets both margins.
            if (colorRoundButtons.size == 1) colorLayoutParams.leftMargin = ScreenUtils.dp2px(32f)
            if (colorRoundButtons.size == paramData.items.size) colorLayoutParams.rightMargin = ScreenUtils.dp2px(32f)
            buttonsLayout.addView(frameLayout, colorLayoutParams)
        }

        val selectedIndex =
            paramData.items.indexOfFirst { TextUtils.equals(it.name, paramData.selectedTag) }
        // This is always 6, since 6.4 and 6.0 both truncate to 6. A centered row has at most six
        // items, so only a scrolling row scrolls, and a missing match (-1) never does.
        val visibleIndex = visibleButtonCount.toInt()
        // The selected button lies beyond the first screen: scroll to it once laid out
        if (selectedIndex > visibleIndex - 1) {
            post(ScrollToIndexTask(this, width, visibleIndex))
        }

        if (colorRoundButtons.size <= 1) visibility = GONE
        else visibility = VISIBLE
    }

    class ButtonsParam(
        var items: ArrayList<Item> = arrayListOf(),
        var selectedTag: String? = null,
        var clickListener: View.OnClickListener? = null,
        var showTips: Boolean = false,
        var tipsText: String = ""
    )

    data class Item(val type: String, val color: String, val image: String, val name: String)
}
