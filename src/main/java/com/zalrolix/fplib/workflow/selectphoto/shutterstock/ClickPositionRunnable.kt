/*
 * Runs a click action on a list position, with caseId choosing the target type: 0 passes position
 * to ShutterStockPhotoFragment.invokeManualSearchAt, and any other value clicks the item view at
 * that position in a ScrollableOptionView's RecyclerView.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.ScrollableOptionView

class ClickPositionRunnable(val position: Int, val caseId: Int, val target: Any) : Runnable {

    override fun run() {
        when (caseId) {
            0 -> ShutterStockPhotoFragment.invokeManualSearchAt(target as ShutterStockPhotoFragment, position)
            else -> {
                val scrollableOptionView: ScrollableOptionView = target as ScrollableOptionView
                // Failures from the !! checks (no layout manager, or no laid-out view at position)
                // are caught and printed, so the click is skipped.
                try {
                    val layoutManager: RecyclerView.LayoutManager = scrollableOptionView.recyclerView.getLayoutManager()!!
                    val selectedView: View = layoutManager.findViewByPosition(position)!!
                    selectedView.performClick()
                } catch (e: Exception)  {
                    e.printStackTrace()
                }

            }
        }
    }

}
