/*
 * Abstract ConstraintLayout base for selectable product item views. Subclasses bind a ProductItem
 * with an optional banner config, toggle subtitle visibility and draw the checked state, while the
 * base holds the bound item and a checked flag.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import app.layout3.ScreenConfig
import app.upsell4.ProductItem

abstract class BaseItemUnit(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * A subclass's bind must assign this before it is read, or reading it throws.
     */
    lateinit var info: ProductItem

    var checked: Boolean = false

    abstract fun bind(info: ProductItem, bannerConfig: ScreenConfig.BannerConfig?)

    abstract fun setSubtitleVisible(visible: Int)

    abstract fun applyChecked(checked: Boolean)

    /**
     * Returning true sends every gesture to this view's own onTouchEvent, so no child widget
     * reacts to touches, and the final modifier stops subclasses from changing that.
     */
    final override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // 消耗事件，处理相关点击仅仅由 item 通过其他方式，例如通过 item 的 onClickListener
        return true
    }

}
