/*
 * Runs one of two deferred actions chosen by kind. One records a successful task in the journal
 * (output data, timestamps, SUCCEEDED state), completes its result future and may report progress.
 * The other fades out a caption's border view. Any other kind value does nothing.
 */
package taskmanager

import android.animation.ObjectAnimator
import android.view.animation.LinearInterpolator
import com.zalrolix.views.quadavik.PCUTextView
import storage.JournalDao
import app.tasks2.TaskWorker
import app.tasks2.TaskInfo
import app.tasks2.WorkData
import views.FadeOutListener
import java.util.UUID

/**
 * kind selects the action: 0 stores a task's success (target a ResultHandler), 1 fades out a
 * caption's move border (target a PCUTextView). target must have the type that action casts to,
 * or a ClassCastException is thrown.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when(kind) {
            0 -> {
                val result = target as ResultHandler
                val datastore: JournalDao = result.datastore.journalDao()
                // The handler's result must already be a Success here; any other result type
                // throws ClassCastException before anything is written.
                val data: WorkData = (result.result as TaskWorker.Result.Success).outputData
                datastore.updateItem(result.taskSpecId, data)
                // One clock reading feeds both updates, so the two stored times for the spec are
                // equal.
                val currentTimeMillis = System.currentTimeMillis()
                datastore.updateName(currentTimeMillis, result.taskSpecId)
                datastore.updateTimestamp(currentTimeMillis, result.taskSpecId)
                datastore.insertItems(TaskInfo.TaskState.SUCCEEDED, result.taskSpecId)
                // Completing this future is what lets Processor's ExecutionNotifier call
                // onExecuted and drop the spec from runningTasks.
                result.resultFuture.set(null)
                val periodicTaskId = result.taskId
                // A progress event is sent only when the handler has a taskId and an event
                // listener; otherwise the success is stored silently.
                if (periodicTaskId != null) {
                    val TaskListener = result.eventListener
                    if (TaskListener != null) {
                        // UUID.fromString throws IllegalArgumentException if taskSpecId is not in
                        // UUID form, after the journal writes above have already run.
                        val uuid: UUID = UUID.fromString(result.taskSpecId)
                        TaskListener.onProgressUpdated(uuid,periodicTaskId,data)
                    }
                }
            }
            1 -> {
                val PCUTextView = target as PCUTextView
                // Visibility 8 is View.GONE, so a border that is already gone is not animated
                // again.
                if (8 != PCUTextView.maxRectLayout.visibility) {
                    // Alpha animates from 1 to 0 over 100 ms at a constant rate, and the listener
                    // receives the caption view for the end of the fade.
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
        }
    }
}
