/*
 * Base for the cancel runnables: run invokes the subclass's cancelWork and records success or the
 * thrown error in completer. The shared cancelTask marks one journal entry cancelled, stops it if
 * it is running or scheduled, and then notifies the task's delegate.
 */
package app.tasks.runnables

import app.tasks2.Logger
import app.tasks2.TaskInfo.TaskState
import app.tasks2.WorkState
import taskmanager.TaskManagerImpl
import taskmanager.TaskStatusHolder
import java.util.UUID

abstract class CancelTaskRunnable : Runnable {
    val completer: TaskStatusHolder = TaskStatusHolder()

    companion object {
        const val TAG: String = "TM-CancelTaskRunnable"

        fun cancelTask(
            taskManagerImpl: TaskManagerImpl,
            taskSpecId: String,
        ) {
            val journalDao = taskManagerImpl.datastore.journalDao()
            val templateDao = taskManagerImpl.datastore.templateDao()
            // Unknown spec ids return here, so no state change, UUID parse or delegate call
            // happens.
            val item = journalDao.getItem(taskSpecId) ?: return
            // An entry already CANCELLED passes this check too, so cancelling it again rewrites
            // the state and both time stamps.
            if ((item.state != TaskState.SUCCEEDED) && (item.state != TaskState.FAILED)) {
                journalDao.insertItems(TaskState.CANCELLED, taskSpecId)
                val ts = System.currentTimeMillis()
                journalDao.updateName(ts, taskSpecId)
                journalDao.updateTimestamp(ts, taskSpecId)
                // stop work
                if (item.state == TaskState.RUNNING || (item.state == TaskState.ENQUEUED && item.scheduledAt != -1L)) {
                    taskManagerImpl.processor.cancel(taskSpecId)

                    val scheduledTaskManager = taskManagerImpl.enqueuer.taskManager
                    // Removal of the pending task runs on that manager's executor, so it may
                    // finish after cancelTask returns.
                    scheduledTaskManager.taskExecutor.execute {
                        scheduledTaskManager.removePendingTask(taskSpecId)
                    }
                }
            }
            // Runs for every found entry, finished or not; an id not in UUID form throws here and
            // run records the failure.
            val taskSpecUuid = UUID.fromString(taskSpecId)
            val template = templateDao.getTemplateJson(taskSpecId)
            if (template != null) {
                taskManagerImpl.getDelegate(taskSpecUuid)?.onStarted(taskSpecUuid, template)
            }
        }
    }

    override fun run() {
        try {
            cancelWork()
            completer.setState(WorkState.SuccessState)
        } catch (throwable: Throwable) {
            completer.setState(WorkState.FailureState(throwable))
            Logger.get().error(TAG, "CancelTaskRunnable get error ", throwable)
        }
    }

    abstract fun cancelWork()
}
