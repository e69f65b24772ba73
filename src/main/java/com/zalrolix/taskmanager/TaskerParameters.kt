package com.zalrolix.taskmanager

import executor.TaskExecutor
import progress.ProgressUpdater
import tasks.ProgressReporter
import app.tasks2.TaskFactory
import app.tasks2.WorkData
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Parameters used to initialize a TaskWorker.
 */
class TaskerParameters(
    /**
     * The task id
     */
    val id: UUID,
    /**
     * The worker's input [WorkData]
     */
    @JvmField val inputData: WorkData,
    tags: Set<*>,
    /**
     * An [Executor] for long-running background tasks
     */
    val backgroundExecutor: Executor,
    /**
     * Used to manage task execution
     */
    val taskExecutor: TaskExecutor,
    taskerFactory: TaskFactory?,
    /**
     * Callback used to set progress
     */
    progressUpdater: ProgressUpdater
) {
    /**
     * Stored as the ProgressReporter type, so callers see only that interface of the given
     * updater.
     */
    val progressUpdater: ProgressReporter = progressUpdater

    /**
     * The tags associated with the task
     */
    val tags: Set<Any?>

    init {
        this.tags = HashSet<Any?>(tags)
    }
}
