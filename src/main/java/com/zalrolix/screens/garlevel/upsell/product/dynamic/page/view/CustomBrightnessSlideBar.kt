/*
 * Brightness slider for the color picker. It maps a touch x coordinate onto a selector position
 * from 0 to 1 and moves the selector image, keeping both inside the bar. Touch handling clamps the
 * finger to half a selector width from each edge, and setSelectorByHalfSelectorPosition maps a
 * stored fraction back to a pixel offset.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.skydoves.colorpickerview.ActionMode
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar
import kotlin.math.min

class CustomBrightnessSlideBar @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : BrightnessSlideBar(context, attrs, defStyleAttr) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        if (colorPickerView == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                selector.isPressed = true
                var x = event.x
                val minPos = 0.5f * selectorSize
                val maxPos = measuredWidth - 0.5f * selectorSize
                x = if (x < minPos) minPos else x
                x = if (x > maxPos) maxPos else x
                // Example: a width of 300 and a selectorSize of 20 give minPos 10 and maxPos 290,
                // so a touch at x 150 yields (150 - 10) / 280 = 0.5.
                selectorPosition = (x - minPos) / (maxPos - minPos)
                if (selectorPosition > 1f) {
                    selectorPosition = 1f
                }
                // pos is the selector's left edge, which centers the selector on x. In the example
                // above, x 150 puts the left edge at 140.
                var pos = x - 0.5f * selectorSize
                pos = if (pos >= measuredWidth - selectorSize) {
                    (measuredWidth - selectorSize).toFloat()
                } else if (pos <= 0) {
                    0f
                } else pos
                selectedX = pos.toInt()
                selector.x = selectedX.toFloat()
                // In LAST mode the color is sent only when the finger lifts. In other modes it is
                // sent on every down, move and up event.
                if (colorPickerView!!.actionMode == ActionMode.LAST) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        colorPickerView!!.fireColorListener(assembleColor(), true)
                    }
                } else {
                    colorPickerView!!.fireColorListener(assembleColor(), true)
                }
                if (colorPickerView!!.flagView != null) {
                    colorPickerView!!.flagView.receiveOnTouchEvent(event)
                }
            }
            else -> {
                // Other actions, such as cancel, clear the pressed look and report the event as
                // unhandled.
                selector.isPressed = false
                return false
            }
        }
        return true
    }

    override fun setSelectorByHalfSelectorPosition(position: Float) {
        selectorPosition = min(position, 1f)
        var pos = position * (measuredWidth - selectorSize)
        pos = if (pos >= measuredWidth - selectorSize) {
            (measuredWidth - selectorSize).toFloat()
        } else if (pos <= 0) {
            0f
        } else pos
        selectedX = pos.toInt()
        selector.x = selectedX.toFloat()
    }
}
