/*
 * A RecyclerView whose touch handling can be switched off. While noIntercept is true it neither
 * intercepts nor consumes touch events, so they go to its children or back to its parent.
 */
package com.zalrolix.screens.changelayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class NoInterceptRecyclerView: RecyclerView{

    var noIntercept: Boolean = false

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return if(noIntercept)
            false
        else
            super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return if(noIntercept)
            false
        else
            super.onTouchEvent(e)
    }

    /**
     * Both constructors need a non-null context, because it is asserted with !!.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)
}
