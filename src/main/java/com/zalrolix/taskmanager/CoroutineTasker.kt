/*
 * Runs a TaskWorker's work in a coroutine: startWork launches runTask in a scope bound to job and
 * completes the shared future. A listener attached at construction runs on the task executor once
 * the future completes, fails or is cancelled by onStopped.
 */
package com.zalrolix.taskmanager

import android.content.Context
import com.google.common.util.concurrent.SettableFuture
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockTaskRunnable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.tasks2.TaskWorker

/**
 * A [TaskWorker] whose task runs in a coroutine.
 */
abstract class CoroutineTasker(appContext: Context, params: TaskerParameters) : TaskWorker(appContext, params) {
    val job = Job()
    abstract fun runTask(): Any?

    val future = SettableFuture.create<Result>().apply {
        addListener(ShutterStockTaskRunnable(this@CoroutineTasker, 5), taskerParameters.taskExecutor.getExecutor())
    }

    override fun startWork(): SettableFuture<Result> {
        CoroutineScope(job).launch {
            try {
                // The value is cast to Result, so any other return type throws ClassCastException,
                // and setException records it.
                future.set(runTask() as Result)
            } catch (e: Throwable) {
                future.setException(e)
            }
        }
        return future
    }

    override fun onStopped() {
        future.cancel(false)
    }
}
