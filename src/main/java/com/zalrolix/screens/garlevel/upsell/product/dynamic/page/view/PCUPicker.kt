package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.widget.LinearLayout
import bralaro.PickChangedListener

class PCUPicker protected constructor() : LinearLayout(null)
{
    var pickChangedListener: PickChangedListener?
        get() = null
        set(value) {}

    var lastPickedPosition: Int = 0

    /**
     * Selects by clicking the child, so its click listener runs. An out-of-range position makes
     * getChildAt return null and throws.
     */
    fun setChecked(position: Int)
    {
        getChildAt(position).performClick()
    }
}
