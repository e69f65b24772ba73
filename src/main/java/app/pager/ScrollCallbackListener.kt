package app.pager

import androidx.recyclerview.widget.RecyclerView

/**
 * OnScrollListener that runs [onScrollChanged] on every
 * [onScrolled][RecyclerView.OnScrollListener.onScrolled] call.
 */
class ScrollCallbackListener(val onScrollChanged: Runnable) : RecyclerView.OnScrollListener() {

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(rv, dx, dy)
        // Runs for every onScrolled call, whatever dx and dy are, zero included.
        onScrollChanged.run()
    }
}
