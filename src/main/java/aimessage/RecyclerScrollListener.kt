package aimessage

import androidx.recyclerview.widget.RecyclerView
import app.display.ScreenUtils

/**
 * Scroll listener of the AI message options: dragging the list closes the keyboard of the prompt
 * input.
 */
class RecyclerScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            ScreenUtils.hideSoftKeyboard(recyclerView.context, recyclerView)
        }
    }
}
