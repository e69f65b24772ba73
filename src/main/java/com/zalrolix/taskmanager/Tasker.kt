package com.zalrolix.taskmanager

import android.content.Context
import com.google.common.util.concurrent.SettableFuture
import app.tasks2.TaskWorker
import tasks.TaskerRunnable

/**
 * A [TaskWorker] whose work runs on the background executor of its [TaskerParameters].
 */
abstract class Tasker(appContext: Context, taskerParameters: TaskerParameters) : TaskWorker(appContext, taskerParameters) {

    // Override this method to do your actual background processing.
    abstract fun runTask(): Result

    val resultFuture = SettableFuture.create<Result>()

    override fun startWork(): SettableFuture<Result> {
        // Returns at once. The work is handed to the background executor, and resultFuture is not
        // set here.
        taskerParameters.backgroundExecutor.execute(TaskerRunnable(this, 0))
        return resultFuture
    }
}
