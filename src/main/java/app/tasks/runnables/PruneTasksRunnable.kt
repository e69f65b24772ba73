/*
 * Prunes the journal on one call of run: a null or empty id list clears all entries, otherwise the
 * given ids are passed to insertIds; the outcome goes into completer.
 */
package app.tasks.runnables

import app.tasks2.Logger
import app.tasks2.WorkState
import taskmanager.TaskManagerImpl
import taskmanager.TaskStatusHolder

class PruneTasksRunnable(
    val taskManagerImpl: TaskManagerImpl,
    val taskIds: List<String>?
) : Runnable {
    val completer: TaskStatusHolder = TaskStatusHolder()

    override fun run() {
        try {
            val journalDao = taskManagerImpl.datastore.journalDao()
            if (taskIds.isNullOrEmpty()) {
                journalDao.clearAll()
            } else {
                journalDao.insertIds(taskIds)
            }
            completer.setState(WorkState.SuccessState)
        } catch (e: Throwable) {
            completer.setState(WorkState.FailureState(e))
            Logger.get().error("PruneTaskRunnable", "PruneTaskRunnable get error ", e)
        }
    }
}
