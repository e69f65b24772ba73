/*
 * Adds one work request to the in-memory workRequests inside a database transaction and, when the
 * add reports true, schedules every pending request in one batch. The result is stored in
 * completer; a false add still counts as success with nothing scheduled.
 */
package app.tasks.runnables

import app.scheduler.Schedulers
import app.tasks2.WorkRequest
import app.tasks2.WorkState
import taskmanager.TaskManagerImpl
import taskmanager.TaskStatusHolder
import java.util.concurrent.Callable

class ScheduleRequestRunnable(
    val taskManagerImpl: TaskManagerImpl,
    val request: WorkRequest
) : Runnable {
    val completer: TaskStatusHolder = TaskStatusHolder()

    companion object {
        // Schedules every pending in-memory request together, not only this runnable's request.
        fun collectPendingRequests(taskManagerImpl: TaskManagerImpl) {
            val configuration = taskManagerImpl.configuration
            val db = taskManagerImpl.datastore
            val enqueuer = taskManagerImpl.enqueuer
            val journalDao = db.journalDao()
            val requests: MutableList<WorkRequest> = mutableListOf()
            db.execute {
                val list = taskManagerImpl.workRequests
                if (list.isNotEmpty()) {
                    // Copies the pending list so scheduling and removal work on a fixed snapshot.
                    requests.addAll(list)
                    if (requests.isNotEmpty()) {
                        val schedulers = TaskManagerImpl.getSchedulers(
                            configuration,
                            enqueuer
                        )
                        Schedulers.schedule(
                            configuration,
                            db,
                            schedulers,
                            *requests.toTypedArray()
                        )
                        // Removing only the snapshot keeps any request added after the copy for
                        // the next call.
                        taskManagerImpl.workRequests.removeAll(requests)
                    }
                }
            }
        }
    }

    override fun run() {
        try {
            val insert = taskManagerImpl.datastore.runInTransaction(Callable {
                taskManagerImpl.workRequests.add(request)
            })
            // Comparing with true rather than using the value directly also treats a null result
            // as no insert.
            if (insert == true) {
                collectPendingRequests(taskManagerImpl)
            }
            completer.setState(WorkState.SuccessState)
        } catch (throwable: Throwable) {
            completer.setState(WorkState.FailureState(throwable))
        }
    }
}
