/*
 * Retries one task by id: it takes that task's newest journal entry and, if one exists, submits it
 * through enqueueRetries tagged tagRetryManual, all inside a database execute block.
 */
package app.tasks.runnables

import taskmanager.TaskManagerImpl

class RetryTaskManualRunnable(
    val taskManagerImpl: TaskManagerImpl,
    val taskId: String
) : RetryRunnable() {
    val retryTag: String = "tagRetryManual"
    override fun retry() {
        val database = taskManagerImpl.datastore
        database.execute {
            val taskSpecIds = database.journalDao().getIdsFor(taskId)
            if (taskSpecIds.isNotEmpty()) {
                // Nothing is submitted when the task has no entries.
                val id = TaskUtils.filterTaskInfoWithTaskId(taskSpecIds).firstOrNull()?.id
                id?.also {
                    enqueueRetries(
                        taskManagerImpl,
                        listOf(RetryParams(taskId, it, retryTag))
                    )
                }
            }
        }
    }
}
