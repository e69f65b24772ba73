package app.scheduler

import app.task.state.TaskIdInfo
import app.task.state.TaskSpec
import app.task.state.TaskTag
import app.tasks2.TaskConfiguration
import app.tasks2.WorkRequest
import storage.JournalDatabase
import taskmanager.TaskEnqueuer

/**
 * Stores new requests and hands the specs that may run now to the schedulers.
 */
object Schedulers {
    /**
     * Requests whose spec is not stored yet are stored with their tags and task id. Then, in one
     * transaction per scheduler, the eligible specs are marked scheduled and enqueued.
     */
    @JvmStatic
    fun schedule(
        configuration: TaskConfiguration,
        db: JournalDatabase,
        schedulers: List<TaskEnqueuer>,
        vararg requests: WorkRequest
    ) {
        db.execute(Runnable {
            val journalDao = db.journalDao()
            for (request in requests) {
                if (journalDao.getItem(request.workSpecId) == null) {
                    journalDao.insertItem(request.taskSpec)
                    for (tag in request.tags) {
                        db.assetDao().insertAsset(TaskTag(tag, request.workSpecId))
                    }
                    db.templateDao().insertTemplate(TaskIdInfo(request.taskId, request.workSpecId))
                }
            }
        })
        for (scheduler in schedulers) {
            db.execute(SchedulerRunnable(3, db.journalDao(), ArrayList<TaskSpec>(), configuration, scheduler))
        }
    }
}
