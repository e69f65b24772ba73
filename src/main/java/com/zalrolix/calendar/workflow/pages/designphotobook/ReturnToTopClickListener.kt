/*
 * Dialog button handler that first rewinds whichever design fragment is visible, then schedules a
 * ThumbnailRefreshTask that reads this listener's activity, layout and page. The flip fragment's
 * wait grows with its current position, and the dialog is cancelled right after scheduling.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook

import android.content.DialogInterface
import android.os.Handler
import com.zalrolix.calendar.mode.CALPage
import com.zalrolix.calendar.mode.TemplateLayout

/**
 * Scrolls the visible design fragment back to its start, then opens the photo picker
 * for the front cover once the scroll had time to finish.
 */
class ReturnToTopClickListener(
    val activity: CALDesignIxriTraActivity,
    val layout: TemplateLayout,
    val page: CALPage,
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        var delay = 300
        if (activity.ixriTraFragment != null && activity.ixriTraFragment!!.isVisible) {
            val pf = activity.ixriTraFragment!!
            val position = pf.m_PB_index
            if (position != 0) delay = 1500
            // From index 0 the wait stays at 300 ms, and any other index waits 1500 ms. An index
            // equal to m_PB_count waits 2000 ms, because this check overrides the previous one.
            if (position == pf.m_PB_count) delay = 2000
            pf.flipToCover()
        } else if (activity.arrangePageFragment != null && activity.arrangePageFragment!!.isVisible) {
            activity.arrangePageFragment!!.gridView.smoothScrollToPosition(0)
            if (activity.arrangePageFragment!!.currentPageView == null) {
                activity.arrangePageFragment!!.currentPageView = activity.arrangePageFragment!!.getPageViewByIndex(1)
            }
        }
        Handler().postDelayed(ThumbnailRefreshTask(this), delay.toLong())
        di.cancel()
    }
}
