package com.zalrolix.fplib.workflow.selectphoto.shutterstock

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.y0
import app.tasks2.Logger
import app.tasks2.TaskInfo
import app.tasks2.TaskWorker
import app.galnovio.DelayedRunnable
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment
import com.zalrolix.taskmanager.CoroutineTasker
import com.zalrolix.views.quadavik.PCUTextView
import com.yubico.yubikit.android.ui.OtpActivity
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity
import taskmanager.DispatchRunnable
import taskmanager.ResultHandler

/**
 * Posted action whose work on [target] is chosen by [caseId].
 */
class ShutterStockTaskRunnable (val target: Any, val caseId: Int) : Runnable  {

    override fun run() {
        // The caseId fixes both the expected type of target and the work done. A mismatched pair
        // throws ClassCastException at the cast, and any value outside 0 to 7 falls to the last
        // branch.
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
            6 -> {
                val handler = target as ResultHandler
                val state = handler.taskDatabase.taskSpecs().getState(handler.taskId)
                // The progress row is deleted for every state, including null, before any branch
                // runs.
                handler.taskDatabase.taskProgress().delete(handler.taskId)
                if (state == null) {
                    handler.future.set(null)
                } else if (state == TaskInfo.State.RUNNING) {
                    val result = handler.result
                    if (result is TaskWorker.Result.Success) {
                        Logger.get().info(ResultHandler.TAG, "Tasker result SUCCESS for " + handler.taskDescription)
                        handler.taskDatabase.runTask(DispatchRunnable(handler, 0))
                    } else if (result is TaskWorker.Result.Failure) {
                        Logger.get().info(ResultHandler.TAG, "Tasker result FAILURE for " + handler.taskDescription)
                        val spec = handler.taskDatabase.taskSpecs().getTaskSpec(handler.taskId)
                        // A retry happens only while runAttemptCount is below maxRetryCount. With
                        // maxRetryCount 3, attempts 0, 1 and 2 retry and attempt 3 does not. A
                        // missing spec never retries.
                        if (spec != null && spec.runAttemptCount < spec.maxRetryCount) {
                            Logger.get().info(ResultHandler.TAG, "Tasker result RETRY for " + handler.taskDescription)
                            handler.taskDatabase.runTask(DelayedRunnable(handler, 10))
                        } else {
                            handler.taskDatabase.runTask(y0(handler, 28))
                        }
                    }
                } else if (!state.isFinished()) {
                    handler.future.set(null)
                }
            }
            7 -> {
                // The OtpActivity cast is stored as YubiKeyPromptActivity, so OtpActivity must be
                // a subtype of it.
                val activity: YubiKeyPromptActivity = target as OtpActivity
                activity.o.setText(R.string.yubikit_otp_touch)
            }
            else -> {
                val activity = target as YubiKeyPromptActivity
                if (activity.i) {
                    activity.finish()
                }
            }
        }
    }

}
