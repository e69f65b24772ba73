/*
 * Wipes every journal entry and all drafts in one database execute block; any error is only
 * printed, and awaitInitialization is called in the finally block whatever the outcome.
 */
package app.tasks.runnables

import taskmanager.TaskManagerImpl

class TaskManagerCleanupRunnable(
    val taskManagerImpl: TaskManagerImpl,
) : Runnable {
    override fun run() {
        try {
            val db = taskManagerImpl.datastore
            val journalDao = db.journalDao()
            val draftDao = db.draftDao()
            db.execute {
                journalDao.clearAll()
                draftDao.clearDrafts()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            TaskManagerImpl.awaitInitialization()
        }
    }
}
