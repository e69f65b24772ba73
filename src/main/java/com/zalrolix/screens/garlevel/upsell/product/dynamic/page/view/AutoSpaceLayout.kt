/*
 * A ViewGroup that holds a space value and performs no child layout of its own.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

class AutoSpaceLayout : ViewGroup {

    var space = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}

}
