package taskmanager

import android.animation.ObjectAnimator
import android.view.animation.LinearInterpolator
import com.zalrolix.fpuk.R
import com.zalrolix.views.quadavik.PCUTextView
import com.yubico.yubikit.android.ui.OtpActivity
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity
import database.JournalDatabaseJournalDao
import otp.OtpActivityRunnable
import taskapi.ResultPublisher
import app.tasks2.TaskInfo
import app.tasks2.WorkData
import views.FadeOutListener
import java.util.UUID

/**
 * kind selects the action, and target must have the type that action casts to, or a
 * ClassCastException is thrown.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when(kind) {
            0 -> {
                val result = target as ResultHandler
                val datastore: JournalDatabaseJournalDao = result.datastore.journalDao()
                // Assumes the task result is a Success; any other result throws here.
                val data: WorkData = (result.taskResult as ResultPublisher.Result.Success).outputData
                datastore.setOutput(result.taskSpecId, data)
                // One timestamp is shared, so the end time and last update time are identical.
                val currentTimeMillis = System.currentTimeMillis()
                datastore.setEndTime(currentTimeMillis, result.taskSpecId)
                datastore.setLastUpdateTime(currentTimeMillis, result.taskSpecId)
                datastore.setState(TaskInfo.TaskState.SUCCEEDED, result.taskSpecId)
                // The state is persisted before the future completes, so waiters read SUCCEEDED.
                result.resultFuture.set(null)
                val periodicTaskId = result.taskId
                // The progress callback fires only when a task id and a listener are both set.
                if (periodicTaskId != null) {
                    val TaskListener = result.eventListener
                    if (TaskListener != null) {
                        val uuid: UUID = UUID.fromString(result.taskSpecId)
                        TaskListener.onProgressUpdated(uuid,periodicTaskId,data)
                    }
                }
            }
            1 -> {
                val PCUTextView = target as PCUTextView
                // 8 is View.GONE. A hidden overlay is left alone; otherwise it fades from alpha 1
                // to 0 over 100 ms.
                if (8 != PCUTextView.maxRectLayout.visibility) {
                    val ofFloat: ObjectAnimator = ObjectAnimator.ofFloat(PCUTextView.maxRectLayout, "alpha", *floatArrayOf(1.0f, 0.0f))
                    ofFloat.duration = 100
                    ofFloat.interpolator = LinearInterpolator()
                    ofFloat.addListener(
                        FadeOutListener(
                            PCUTextView
                        )
                    )
                    ofFloat.start()
                }
            }
            2 -> {
                val otpActivity = target as OtpActivity
                // Each run decrements the counter, and the UI runnable is posted only when it
                // reaches exactly zero.
                otpActivity.t--
                val i = otpActivity.t
                if (i == 0) {
                    otpActivity.runOnUiThread(
                        OtpActivityRunnable(
                            otpActivity,
                            1
                        )
                    )
                }
            }

            else -> {
                // Every kind other than 0, 1 and 2 ends here.
                val activity = target as YubiKeyPromptActivity
                activity.o.setText(R.string.yubikit_prompt_remove)
            }
        }
    }
}
