/*
 * Builds two-color ColorStateLists keyed on a single view state.
 */
package app.ui3

import android.content.res.ColorStateList

/**
 * 创建带状态的 ColorStateList
 */

object ColorStateListFactory {
    @JvmStatic
    fun createColorStateList(color: Int, colorSelected: Int, state: Int): ColorStateList {
        val colors = intArrayOf(color, colorSelected)
        // States pair with colors by index and the first match wins: views in state get color, and
        // all others fall through the empty set to colorSelected.
        val states = arrayOf(intArrayOf(state), intArrayOf())
        return ColorStateList(states, colors)
    }
    @JvmStatic
    fun createColorStateList(color: Int, colorSelected: Int): ColorStateList {
        return createColorStateList(color, colorSelected, android.R.attr.state_enabled)
    }

}
