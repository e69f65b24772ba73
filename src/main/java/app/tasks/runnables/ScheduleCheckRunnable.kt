/*
 * Queues a list of work requests in the task manager's in-memory workRequests and, if every add
 * succeeds, schedules all pending requests through the configured schedulers. run records the
 * outcome in completer; collectRequests snapshots the pending list, passes it to
 * Schedulers.schedule and removes exactly those entries afterwards.
 */
package app.tasks.runnables

import app.scheduler.Schedulers
import app.tasks2.WorkRequest
import app.tasks2.WorkState
import taskmanager.TaskManagerImpl
import taskmanager.TaskStatusHolder
import java.util.concurrent.Callable

class ScheduleCheckRunnable(
    val taskManagerImpl: TaskManagerImpl,
    val requests: List<WorkRequest>
) : Runnable {
    val completer: TaskStatusHolder = TaskStatusHolder()

    companion object {
        // Schedules every pending in-memory request in one call; stored requests are then no longer
        // pending. Does nothing when none are pending.
        fun collectRequests(taskManagerImpl: TaskManagerImpl) {
            val configuration = taskManagerImpl.configuration
            val db = taskManagerImpl.datastore
            val enqueuer = taskManagerImpl.enqueuer
            val journalDao = db.journalDao()
            val requests : MutableList<WorkRequest> = mutableListOf()
            db.execute {
                val list = taskManagerImpl.workRequests
                if (list.isNotEmpty()) {
                    for (specPojo in list) {
                        val request = specPojo
                        requests.add(request)
                    }
                    if (requests.isNotEmpty()) {
                        val schedulers = TaskManagerImpl.getSchedulers(
                            configuration, enqueuer
                        )
                        Schedulers.schedule(configuration, db, schedulers, *requests.toTypedArray())
                        // Only the snapshot is removed, so requests added after it was taken stay
                        // queued for a later call.
                        taskManagerImpl.workRequests.removeAll(requests)
                    }
                }
            }
        }
    }

    override fun run() {
        try {
            val e = taskManagerImpl.datastore.runInTransaction(Callable {
                // all stops at the first add that returns false, so later requests are not added
                // and scheduling is skipped; an empty list yields true. Example: with a, b, c
                // where adding b returns false, a stays queued and c is never added.
                requests.all {
                    taskManagerImpl.workRequests.add(it)
                }
            })
            if (e == true) {
                collectRequests(taskManagerImpl)
            }
            completer.setState(WorkState.SuccessState)
        } catch (e: Throwable) {
            completer.setState(WorkState.FailureState(e))
        }
    }
}
