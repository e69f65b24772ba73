package app.tasks.runnables

import taskmanager.TaskManagerImpl

class TaskManagerCleanupRunnable(
    val taskManagerImpl: TaskManagerImpl,
) : Runnable {
    override fun run() {
        try {
            var pruned = false
            val db = taskManagerImpl.datastore
            val journalDao = db.journalDao()
            val draftDao = db.draftDao()
            db.execute {
                pruned = journalDao.pruneWorkSync()
                draftDao.deleteFailedSync()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // In finally, so it runs even if pruning or deleting failed drafts throws.
            TaskManagerImpl.awaitInitialization()
        }
    }
}
