/*
 * Selects a child by index by calling performClick on it, which runs that child's own click
 * listener.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.widget.LinearLayout

class PCUPicker(context: Context) : LinearLayout(context)
{
    var lastPickedPosition: Int = 0


    fun setChecked(position: Int)
    {
        getChildAt(position).performClick()
    }
}
