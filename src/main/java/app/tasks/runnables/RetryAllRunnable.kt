/*
 * Retries a batch of tasks: inside one database execute block it looks up each task id's journal
 * entries, takes the newest, and submits all retries together under the tagRetryAll tag.
 */
package app.tasks.runnables

import taskmanager.TaskManagerImpl

class RetryAllRunnable(
    val taskManagerImpl: TaskManagerImpl,
    val taskIds: ArrayList<String>
) : RetryRunnable() {
    val retryTag: String = "tagRetryAll"
    override fun retry() {
        val database = taskManagerImpl.datastore
        database.execute {
            val journalDao = database.journalDao()
            val retrySpecs: MutableList<RetryParams> = mutableListOf()
            taskIds.forEach {
                val taskInfoList = journalDao.getIdsFor(it)
                if (taskInfoList.isNotEmpty()) {
                    val id =
                        TaskUtils.filterTaskInfoWithTaskId(taskInfoList).firstOrNull()?.id
                    id?.let { taskSpecId ->
                        retrySpecs.add(RetryParams(it, taskSpecId, retryTag))
                    }
                }
            }
            enqueueRetries(taskManagerImpl, retrySpecs)
        }
    }
}
