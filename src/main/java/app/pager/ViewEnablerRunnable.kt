package app.pager

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Runnable that enables the views of [gridLayoutManager] at every position
 * from [startPosition] to [endPosition].
 *
 * @param startPosition first grid position (inclusive)
 * @param endPosition last grid position (inclusive)
 * @param gridLayoutManager the layout manager used to find views
 */
class ViewEnablerRunnable(

    val startPosition: Int,
    val endPosition: Int,
    val gridLayoutManager: GridLayoutManager
) : Runnable {

    override fun run() {
        // When startPosition is greater than endPosition the loop does nothing.
        for (i in startPosition..endPosition) {

            // Positions without a laid-out view return null and are skipped.
            gridLayoutManager.findViewByPosition(i)?.isEnabled = true
        }
    }
}
