/*
 * Cancels every pending journal entry found for each listed tag, then drops in-memory work
 * requests whose workSpecId equals one of those tags.
 */
package app.tasks.runnables

import taskmanager.TaskManagerImpl

class CancelTagListRunnable(
    val taskManagerImpl: TaskManagerImpl,
    val tags: ArrayList<String>,
    val retryTagFlag: Boolean
) : CancelTaskRunnable() {

    companion object {
        const val CODE: Int = 0
    }

    override fun cancelWork() {
        val db = taskManagerImpl.datastore
        db.execute {
            for (taskId in tags) {
                // The loop variable holds a tag; each pending spec id found for it goes through
                // the shared cancelTask.
                for (taskSpecId in db.journalDao().getPending(taskId)) {
                    cancelTask(taskManagerImpl, taskSpecId)
                }
            }
        }
        tags.forEach { tag ->
            taskManagerImpl.workRequests.removeIf {
                it.workSpecId == tag
            }
        }
    }
}
