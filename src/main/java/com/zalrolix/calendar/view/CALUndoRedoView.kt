/*
 * A frame holding two 45dp square buttons, undo at the bottom-start corner and redo at the
 * bottom-end corner, whose clicks report to redoUnoCallBack with code 1 for undo and 2 for redo.
 * show() makes the frame visible and schedules hideRunnable after autoHideDelay milliseconds, and
 * hide() cancels that pending call and hides the frame. redoUnoCallBack must be assigned before
 * either button is clicked.
 */
package com.zalrolix.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import app.display.ScreenUtils
import com.zalrolix.fpuk.R

class CALUndoRedoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    /**
     * This is lateinit, so a click before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var redoUnoCallBack: UndoRedoCallBack

    private lateinit var undoView: AppCompatButton
    private lateinit var redoView: AppCompatButton

    /**
     * This is in milliseconds and is read on each show(), so a change takes effect from the next
     * show().
     */
    var autoHideDelay = 6000L

    /**
     * A single instance is kept so that removeCallbacks can find and cancel the exact Runnable
     * that postDelayed queued.
     */
    val hideRunnable = Runnable { hide() }

    fun hide() {
        removeCallbacks(hideRunnable)
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
        // Removing first restarts the timer, so repeated show() calls push the hide back rather
        // than queueing several hides.
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, autoHideDelay)
    }

    fun setButtonsVisibility(undoVisible: Boolean, redoVisible: Boolean) {
        undoView.visibility = if (undoVisible) VISIBLE else GONE
        redoView.visibility = if (redoVisible) VISIBLE else GONE
    }

    init {
        undoView = AppCompatButton(context)
        addView(undoView)
        undoView.setBackgroundResource(R.drawable.cal_design_book_undo)
        (undoView.layoutParams as LayoutParams).also {
            // addView has already given the button FrameLayout layout params, so the cast above
            // holds. Both buttons use the same dp size, converted to pixels.
            val size = ScreenUtils.dipToPixels(context, 45f)
            it.height = size
            it.width = size
            it.gravity = Gravity.START or Gravity.BOTTOM
        }
        undoView.setOnClickListener {
            redoUnoCallBack.onUndoRedo(1)
        }
        redoView = AppCompatButton(context)
        addView(redoView)
        redoView.setBackgroundResource(R.drawable.cal_design_book_redo)
        (redoView.layoutParams as LayoutParams).also {
            val size = ScreenUtils.dipToPixels(context, 45f)
            it.height = size
            it.width = size
            it.gravity = Gravity.END or Gravity.BOTTOM
        }
        redoView.setOnClickListener {
            redoUnoCallBack.onUndoRedo(2)
        }
    }

    interface UndoRedoCallBack {
        fun onUndoRedo(type: Int)
    }
}
