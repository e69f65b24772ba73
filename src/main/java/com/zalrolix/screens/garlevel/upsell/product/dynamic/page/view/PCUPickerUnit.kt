package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView

class PCUPickerUnit protected constructor() : AppCompatImageView(null)
{
    var thumbNails: Bitmap? = null

    /**
     * Plain field; changing it does not redraw the view.
     */
    var checked: Boolean = false

}
