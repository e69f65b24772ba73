package androidx.activity

import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment

/**
 * Runs a posted action, selected by [c], on the target object [d]. Code 17 follows the slide of the
 * calendar's real view layer to the right page (RectAnimationRunnable).
 */
class l_2(o: Any?, i: Int) : Runnable {
    @JvmField
    val c: Int = i

    @JvmField
    val d: Any? = o

    override fun run() {
        when (c) {
            17 -> {
                val fragment = d as CALIxriTraFragment
                // The curl view is shown and refreshed only while the right page is shown (side 2).
                // On the other side nothing changes.
                if (fragment.m_curlViewSide == 2) {
                    fragment.hideRealView(false)
                    fragment.showCurlView(true)
                    fragment.m_curlView.refreshCurl()
                }
            }
        }
    }
}
