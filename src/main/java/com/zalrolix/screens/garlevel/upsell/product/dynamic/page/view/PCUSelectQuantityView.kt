/*
 * A LinearLayout with a protected no-argument constructor. It holds a lifecycle owner, which must
 * be set before it is read, and an optional callback that takes an Int and a String.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import app.binding2.EmptyLayoutBinding

class PCUSelectQuantityView protected constructor() : LinearLayout(null)
{
    companion object
    {
        private val defaultLayoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    var binding: EmptyLayoutBinding?
        get() = null
        set(value) {}
    lateinit var lifecycleOwner: LifecycleOwner
    var selectCallback: ((Int, String) -> Unit)? = null


    fun setEnable(enable:Boolean)
    {
        throw NullPointerException()
    }
}
