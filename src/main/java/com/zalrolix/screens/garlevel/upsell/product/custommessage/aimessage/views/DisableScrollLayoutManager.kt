package com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Horizontal linear layout manager whose scrolling can be turned off with [scrollDisabled].
 */
class DisableScrollLayoutManager (
    context: Context
) : LinearLayoutManager(context, HORIZONTAL, false) {

    var scrollDisabled = false

    override fun canScrollHorizontally(): Boolean {
        // Read on every scroll query, so toggling scrollDisabled takes effect at once without
        // replacing the manager.
        return !scrollDisabled && super.canScrollHorizontally()
    }

    override fun canScrollVertically(): Boolean {
        return !scrollDisabled && super.canScrollVertically()
    }
}
