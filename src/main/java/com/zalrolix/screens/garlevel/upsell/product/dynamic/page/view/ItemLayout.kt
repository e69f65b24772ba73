/*
 * Row of selectable product tiles built from a list of ProductItem and an optional banner config.
 * bindItems chooses a layout strategy from the config's addition JSON and creates one tile per
 * item according to "item_unit_type". It passes each tile to the strategy for placement, then sets
 * a DispatchingClickListener on every child. getCheckedItem, setChecked, setEnable and
 * setSubtitleVisible all act on those children, cast as BaseItemUnit.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.display.ScreenUtils
import app.layout3.ScreenConfig
import app.photos2.DispatchingClickListener
import app.upsell4.ProductItem
import bralaro.CenteredWrapLayout
import bralaro.ItemLayoutStrategy
import bralaro.Marker
import bralaro.WeightedEqualLayout
import bralaro.WeightedWidthLayout
import org.json.JSONObject

open class ItemLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    var llSize: LinearLayout = this

    /**
     * -1 means nothing is checked; getCheckedItem throws until a valid position is set.
     */
    var checkedPosition = -1
    var selectChangedListener: SelectChangedListener? = null
    var layoutStage: ItemLayoutStrategy = WeightedEqualLayout()
    var firstInit = true
    var addition: JSONObject? = null
    fun bindItems(data: List<ProductItem>, b: ScreenConfig.BannerConfig? = null) {
        addition = b?.addition
        // optDouble returns NaN for a missing key. spacing is a fraction of screen width: for
        // example, 0.02 on a 1080 px screen gives 21 px after truncation.
        val spacing = addition?.optJSONObject("layout_android")?.optDouble("spacing")
        if (spacing != null && !spacing.isNaN()) {
            layoutStage =
                WeightedWidthLayout().apply { defaultSpacing = (ScreenUtils.getScreenWidth(context) * spacing).toInt() }
        } else {
            // "compress" selects CenteredWrapLayout. With neither key present, the strategy from a
            // previous call, or the default WeightedEqualLayout, stays in place.
            addition?.let {
                if (it.optString("alignment_size") == "compress")
                    layoutStage = CenteredWrapLayout()
            }
        }
        llSize.removeAllViews()
        // The type comes from the shared addition, so every item gets the same tile class. A
        // missing or unknown type falls back to SquareItemUnit.
        data.forEachIndexed { index, item ->
            var container = addition?.optString("item_unit_type")?.let { type ->
                when (type) {
                    "image" -> Marker.StartMarker
                    "describe" -> Marker.CenterMarker
                    "circle_color" -> Marker.EndMarker
                    else -> Marker.StretchMarker
                }
            } ?: Marker.StretchMarker
            val itemUnit = when (container) {
                Marker.StartMarker -> {
                    ImageItemUnit(this.context)
                }
                Marker.CenterMarker -> {
                    SquareItemUnit3Line(this.context)
                }
                Marker.EndMarker -> {
                    CircleColorItemUnit(this.context)
                }
                Marker.StretchMarker -> {
                    SquareItemUnit(this.context)
                }
                else -> SquareItemUnit(this.context)
            }
            itemUnit.bind(item, b)
            layoutStage.layoutItem(index, data.size, itemUnit, this, item)
        }
        // Each child is cast to BaseItemUnit, so the strategy must add only item units to this
        // layout.
        for (i in 0 until llSize.childCount) {
            llSize.getChildAt(i).setOnClickListener(
                DispatchingClickListener(2,
                    this, llSize.getChildAt(i) as BaseItemUnit)
            )
        }
    }

    fun getCheckedItem(): ProductItem {
        // getChildAt returns null for an out-of-range index such as -1, which leads to the
        // exception below.
        getChildAt(checkedPosition)?.let {
            return (it as BaseItemUnit).info
        }
        throw NullPointerException("could not get view for checked position")
    }

    fun setChecked(position: Int) {
        // Negative positions are clamped to 0. performClick goes through the child's listener, and
        // with no children this call throws.
        checkedPosition = if (position > 0) position else 0
        llSize.getChildAt(checkedPosition).performClick()
    }

    fun setEnable(enable: Boolean) {
        super.setEnabled(enable)
        llSize?.let { ll ->
            for (i in 0 until ll.childCount) {
                ll.getChildAt(i).apply {
                    isEnabled = enable
                }
            }
        }
    }

    fun setSubtitleVisible(visibility: Int) {
        llSize?.let { ll ->
            for (i in 0 until ll.childCount) {
                (ll.getChildAt(i) as BaseItemUnit).setSubtitleVisible(visibility)
            }
        }
    }

    interface SelectedClickListener {
        fun onSelectedClick(activeItem: ProductItem)
    }

    interface SelectChangedListener {
        fun onSelectChanged(newCheckedItem: ProductItem)
    }

    var selectedClickListener: SelectedClickListener? = null

    fun setData(data: List<ProductItem>) {
        // This binds without a banner config, so every tile is a SquareItemUnit and the current
        // strategy is left unchanged.
        bindItems(data)
    }
}
