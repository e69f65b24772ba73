/*
 * Cancels work for one tag by handing the database step to UiRunnable, passing itself along, and
 * then drops in-memory requests carrying that tag.
 */
package app.tasks.runnables

import app.ui2.UiRunnable
import taskmanager.TaskManagerImpl

class CancelTagRunnable(
    val taskManagerImpl: TaskManagerImpl,
    val tag: String,
    val retryTagFlag: Boolean
) : CancelTaskRunnable() {

    companion object {
        const val CODE: Int = 0
    }

    override fun cancelWork() {
        val db = taskManagerImpl.datastore
        db.execute(UiRunnable(db, tag, retryTagFlag, this, taskManagerImpl))
        // Matching here uses each request's tags, whereas the list variant compares workSpecId.
        taskManagerImpl.workRequests.removeIf {
            it.tags.contains(tag)
        }
    }
}
