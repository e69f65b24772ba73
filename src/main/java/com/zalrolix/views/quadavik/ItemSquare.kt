/*
 * Lays out one equal-width SquareItemUnit per ProductOption in a horizontal row and makes them act
 * as a single-choice group. setData creates and binds the units, then gives each a click handler.
 * The handler checks the clicked unit, unchecks all others and stores the clicked index in
 * checkedPosition. The listener fires only when a click selects a unit that was not already
 * checked. setChecked and getCheckedItem use that same index, so setData must run first.
 */
package com.zalrolix.views.quadavik

import app.display.ScreenUtils
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zalrolix.screens.garlevel.upsell.ProductOption
import androidx.core.view.children

class ItemSquare(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val container: LinearLayout = this
    var margin: Int = ScreenUtils.dp2px(10f)
    var checkedPosition = -1
    interface SelectChangedListener {
        public fun onItemSelected(option: ProductOption)
    }
    var selectChangedListener: SelectChangedListener? = null

    fun setData(items: List<ProductOption>) {
        items.forEachIndexed { index, item ->
            val unit = SquareItemUnit(context)

            // Width 0 with weight 1 splits the row evenly; every unit but the last gets marginEnd,
            // so three items leave two gaps.
            val lp = LayoutParams(0, LayoutParams.MATCH_PARENT)
            lp.weight = 1f
            if(index != items.size - 1){
                lp.marginEnd = margin
            }
            unit.bindInfo(item)
            container.addView(unit, lp)
        }
        for(index in 0 until container.childCount) {
            val unit = container.getChildAt(index) as SquareItemUnit
            unit.setOnClickListener {
                for(i in 0 until container.childCount) {
                    // Identity comparison finds the clicked unit's index, and the loop visits
                    // every child so only that unit ends up checked.
                    if(unit === container.getChildAt(i)) {
                        checkedPosition = i
                        if(!unit.checked){//only notify the listener when it's unchecked.
                            selectChangedListener?.onItemSelected(unit.info)
                        }
                        unit.updateChecked(true)
                    }else {
                        (container.getChildAt(i) as SquareItemUnit).updateChecked(false)
                    }
                }
            }
        }
    }

    fun getCheckedItem(): ProductOption {
        if(getChildAt(checkedPosition) == null) {
            throw NullPointerException("could not get view for checked position")
        }
        return (getChildAt(checkedPosition) as SquareItemUnit).info
    }

    fun setEnable(enabled: Boolean) {
        super.setEnabled(enabled)
        container.children.forEach { it.isEnabled = enabled }
    }

    /**
     * Selects by simulating a click, so it runs the same handler and listener path as a user tap.
     */
    fun setChecked(position: Int) {
        checkedPosition = position
        val view = (container.getChildAt(position) as SquareItemUnit)
        view.performClick()
    }

    fun hideSubtitles() {
        container.children.forEach {
            val unit = it as SquareItemUnit
            unit.binding.subtitle.visibility = View.GONE
        }
    }
}
