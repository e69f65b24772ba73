package com.zalrolix.fplib.workflow.selectphoto.shutterstock

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment
import com.zalrolix.taskmanager.CoroutineTasker
import com.zalrolix.views.quadavik.PCUTextView
import taskmanager.ResultHandler

/**
 * Posted action whose work on [target] is chosen by [caseId].
 */
class ShutterStockTaskRunnable (val target: Any, val caseId: Int) : Runnable  {

    override fun run() {
        // The caseId fixes both the expected type of target and the work done. A mismatched pair
        // throws ClassCastException at the cast, and any value outside 0 to 6 does nothing.
        when (caseId) {
            0 -> ShutterStockPhotoFragment.invokeSearchDefaultPhotos(target as ShutterStockPhotoFragment)
            1 -> ShutterStockSelectPhotoFragment.runPendingAction(target as ShutterStockSelectPhotoFragment)
            2 -> (target as MagnetFragment).refreshPhotoSlot()
            3 -> {
                val fragment = target as EditMessageFragment
                val view = fragment.quadaVik.captionMap[fragment.captionKey] as PCUTextView?
                if (view != null) {
                    // Place the edit frame over the selected caption
                    val rect = Rect()
                    // With an empty Rect, only the caption's top-left is converted into
                    // captionContainer coordinates. The frame's size comes from the caption's
                    // layout params instead.
                    fragment.quadaVik.offsetDescendantRectToMyCoords(view, rect)
                    val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                    val params = FrameLayout.LayoutParams(layoutParams.width, layoutParams.height)
                    params.leftMargin = rect.left
                    params.topMargin = rect.top
                    fragment.pcuTextContainer.layoutParams = params
                    // A top-left pivot makes the copied scale grow from the corner placed by the
                    // margins above, so the frame stays aligned with the caption.
                    fragment.pcuTextContainer.pivotX = 0.0f
                    fragment.pcuTextContainer.pivotY = 0.0f
                    fragment.pcuTextContainer.scaleX = view.scaleX
                    fragment.pcuTextContainer.scaleY = view.scaleY
                    val captionView: View? = view.captionView
                    if (captionView != null) {
                        val captionParams = captionView.layoutParams as FrameLayout.LayoutParams
                        val editParams = fragment.editText.layoutParams as FrameLayout.LayoutParams
                        editParams.width = captionParams.width
                        editParams.leftMargin = captionParams.leftMargin
                        editParams.topMargin = captionParams.topMargin
                        fragment.editText.layoutParams = editParams
                    }
                }
            }
            4 -> {
                val fragment = target as NordeVioFragment
                fragment.updateNordeVioLayout(fragment.nordeVioView.width, fragment.nordeVioView.height)
            }
            5 -> {
                val tasker = target as CoroutineTasker
                if (tasker.future.isCancelled) {
                    tasker.job.cancel()
                }
            }
            // The task result step of ResultHandler; it lives in ResultHandler.finish().
            6 -> (target as ResultHandler).finish()
            // Other ids were the YubiKit prompt activities' own steps, which the library runs
            // itself; nothing is posted with them.
            else -> Unit
        }
    }

}
