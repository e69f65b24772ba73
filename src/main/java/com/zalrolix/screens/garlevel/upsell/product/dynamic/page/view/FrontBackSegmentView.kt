/*
 * Horizontal LinearLayout that inflates the FrontBackSegment layout into itself when constructed
 * and exposes the binding so callers can reach its child views.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding2.FrontBackSegmentBinding

class FrontBackSegmentView(context: Context, attr: AttributeSet?) :
    LinearLayout(context, attr) {
    val binding = FrontBackSegmentBinding.inflate(LayoutInflater.from(context),
        this, true)
}
