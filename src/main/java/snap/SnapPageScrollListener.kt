package snap

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

class SnapPageScrollListener(private val snapHelper: SnapHelper, val listener: PageSelectionListener?) : RecyclerView.OnScrollListener() {
    /**
     * Starts at -1 so the first idle position is reported; it changes only when a report is sent.
     */
    private  var snapPosition: Int = -1

    /**
     * Once scrolling has stopped, reports the snapped page to the listener if it differs from the
     * last reported one.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val lm = recyclerView.layoutManager ?: return
            // Without a layout manager or a snap view, this state change reports nothing.
            val snapView: View = snapHelper.findSnapView(lm) ?: return
            val vPos = lm.getPosition(snapView)
            if (RecyclerView.SCROLL_STATE_IDLE == newState && snapPosition != vPos) {
                snapPosition = vPos
                listener?.onPageSelected(snapPosition)
            }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }
}
