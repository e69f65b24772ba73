/*
 * Base for the retry runnables: run calls the subclass's retry and stores success or the error in
 * completer. enqueueRetries rebuilds a work request for each failed or cancelled journal entry,
 * reusing its tasker class and input, tagging it with its asset paths plus the retry tag, and
 * hands the whole batch to updateWorkStatuses at once.
 */
package app.tasks.runnables

import app.tasks2.Logger
import app.tasks2.TaskInfo.TaskState
import app.tasks2.WorkRequest
import app.tasks2.WorkState
import taskmanager.TaskManagerImpl
import taskmanager.TaskStatusHolder

abstract class RetryRunnable : Runnable {
    val completer: TaskStatusHolder = TaskStatusHolder()

    companion object {
        const val TAG: String = "TM-RetryRunnable"
        fun enqueueRetries(
            taskManagerImpl: TaskManagerImpl,
            retryParamsList: List<RetryParams>
        ) {
            val requests: ArrayList<WorkRequest> = ArrayList()
            retryParamsList.forEach { retryParams ->
                val taskId = retryParams.taskId
                val taskSpecId = retryParams.taskSpecId
                val retryTag = retryParams.retryTag
                val journalDao = taskManagerImpl.datastore.journalDao()
                val assetDao = taskManagerImpl.datastore.assetDao()
                val workSpec = journalDao.getItem(taskSpecId)
                val tags = mutableListOf<String>()
                val filesAssetName = assetDao.getAssetPaths(taskSpecId)
                tags.addAll(filesAssetName)
                // An empty retryTag adds no extra tag, leaving only the asset paths.
                if (retryTag.isNotEmpty()) {
                    tags.add(retryTag)
                }
                var workRequest: WorkRequest? = null
                workSpec?.let {
                    // Entries in any other state, or missing entries, produce no request and are
                    // left out of the batch.
                    if (it.state == TaskState.FAILED || it.state == TaskState.CANCELLED) {
                        val builder = WorkRequest.Builder(
                            Class.forName(it.taskerClassName),
                            taskId
                        )
                        builder.setInputData(it.input)
                        builder.tags.addAll(tags)
                        // Both flags are set on a copy of the spec, marking the request as both a
                        // retry and a manual retry.
                        builder.taskSpec = builder.taskSpec.copy(isManualRetry = true, isRetry = true)
                        workRequest = WorkRequest(builder)
                    }
                }
                workRequest?.also { requests.add(it) }
            }
            if (requests.isNotEmpty()) {
                taskManagerImpl.updateWorkStatuses(requests)
            }
        }
    }

    override fun run() {
        try {
            retry()
            completer.setState(WorkState.SuccessState)
        } catch (throwable: Throwable) {
            completer.setState(WorkState.FailureState(throwable))
            Logger.get().error(TAG, "RetryRunnable get error ", throwable)
        }
    }

    abstract fun retry()

    data class RetryParams(
        val taskId: String,
        val taskSpecId: String,
        val retryTag: String
    )
}
