/*
 * An image view that also holds an optional thumbnail bitmap and a checked flag, which this class
 * itself never reads.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView

class PCUPickerUnit(context: Context) : AppCompatImageView(context)

{
    var thumbNails: Bitmap? = null

    var checked: Boolean = false

}
