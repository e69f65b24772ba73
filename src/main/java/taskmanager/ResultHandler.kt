/*
 * Runs one stored task spec through its whole life on the journal database. run() loads the spec,
 * builds the worker's parameters and constructs the worker by reflection, marks the spec RUNNING,
 * and starts the work. A listener on configuration.executor then records the worker's result and
 * calls finish(), which stores success, a retry or FAILED, and offers the freed slot to the
 * schedulers. The volatile interrupted flag is read on both threads: once it is true, run() stops
 * before starting work and finish() stores nothing, so onInterrupted() has to settle resultFuture
 * and schedule the next specs. Every journal write goes through datastore.execute, not inline.
 */
package taskmanager

import android.content.Context
import app.scheduler.Schedulers
import app.task.state.TaskProgress
import app.tasks2.Logger
import app.tasks2.TaskConfiguration
import app.tasks2.TaskEventListener
import app.tasks2.TaskInfo
import app.tasks2.TaskWorker
import app.tasks2.WorkData
import com.google.common.util.concurrent.SettableFuture
import com.zalrolix.taskmanager.TaskerParameters
import executor.TaskExecutor
import progress.ProgressUpdater
import storage.JournalDatabase
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * Runs the task of one stored spec: creates its worker, starts it, and stores the result. A
 * failed task is enqueued again until its attempts are used up. [resultFuture] completes when the
 * spec is settled.
 */
class ResultHandler(
    val appContext: Context,
    val configuration: TaskConfiguration,
    val taskExecutor: TaskExecutor,
    val datastore: JournalDatabase,
    val taskManagerImpl: TaskManagerImpl,
    val taskSpecId: String
) : Runnable {
    /**
     * Carries no value, only completion. The missing-spec and not-enqueued exits, the retry and
     * FAILED branches, and onInterrupted() set it here; the success path hands it on to
     * DispatchRunnable.
     */
    val resultFuture: SettableFuture<Void> = SettableFuture.create()

    /**
     * Volatile because run(), the future listener and finish() read it on different threads. No
     * method in this class writes it.
     */
    @Volatile
    var interrupted: Boolean = false
    /**
     * Read from templateDao() under the spec id. While it is null, every listener callback below
     * is skipped.
     */
    var taskId: String? = null
    /**
     * The delegate registered for this spec's UUID; it may be null, which also skips callbacks.
     */
    var eventListener: TaskEventListener? = null
    /**
     * Holds the worker once its constructor returned. It stays null when construction fails.
     */
    var resultPublisher: TaskWorker? = null
    /**
     * The future from startWork(); it is assigned before the listener is added to it.
     */
    var runFuture: Future<*>? = null
    /**
     * Stays null when the work is cancelled, throws or returns null. finish() treats null like a
     * failure and goes to the retry or FAILED branch.
     */
    var result: TaskWorker.Result? = null
    /**
     * Used only in log lines. run() adds the worker class name once the spec is loaded.
     */
    var description: String = "Task $taskSpecId"

    override fun run() {
        // getItem returns null when no spec has this id; that exit settles the future without
        // calling finish().
        val journalDao = datastore.journalDao()
        val taskSpec = journalDao.getItem(taskSpecId)
        if (taskSpec == null) {
            Logger.holder.getInstance().error(TAG, "Didn't find TaskSpec for id $taskSpecId")
            resultFuture.set(null)
            return
        }
        // Only enqueued specs run; a spec cancelled meanwhile is left as it is.
        if (taskSpec.state != TaskInfo.TaskState.ENQUEUED) {
            Logger.holder.getInstance().debug(TAG, "Status for $taskSpecId is ${taskSpec.state}; not running it")
            resultFuture.set(null)
            return
        }
        taskId = datastore.templateDao().getTemplateJson(taskSpecId)
        // Parsed outside the try, so an id that is not a UUID makes UUID.fromString throw
        // IllegalArgumentException out of run() before any state is written.
        val uuid = UUID.fromString(taskSpecId)
        eventListener = taskManagerImpl.getDelegate(uuid)
        description = "Task $taskSpecId (${taskSpec.taskerClassName})"
        val worker: TaskWorker
        try {
            // Each progress update becomes a TaskProgress row keyed by the task id string, queued
            // through datastore.execute instead of written on the worker's thread.
            val progressUpdater = object : ProgressUpdater {
                override fun updateProgress(context: Context, id: UUID, data: WorkData) {
                    datastore.execute(Runnable {
                        datastore.draftDao().insertDraft(TaskProgress(id.toString(), data))
                    })
                }
            }
            // The asset paths are turned into a Set, so a path listed twice reaches the worker
            // once.
            val parameters = TaskerParameters(
                uuid,
                taskSpec.input,
                datastore.assetDao().getAssetPaths(taskSpecId).toSet(),
                configuration.executor,
                taskExecutor,
                configuration.taskerFactory,
                progressUpdater
            )
            // Needs a constructor declared with exactly (Context, TaskerParameters). A missing
            // class, a missing constructor, a constructor that throws, or a class that is not a
            // TaskWorker all land in the catch below.
            worker = Class.forName(taskSpec.taskerClassName)
                .getDeclaredConstructor(Context::class.java, TaskerParameters::class.java)
                .newInstance(appContext, parameters) as TaskWorker
        } catch (throwable: Throwable) {
            // The spec was still ENQUEUED, so finish() treats this as a failed attempt: retried
            // while attempts remain, else FAILED.
            Logger.holder.getInstance().error(TAG, "Could not create worker ${taskSpec.taskerClassName}", throwable)
            result = TaskWorker.Result.failure()
            finish()
            return
        }
        resultPublisher = worker
        // The canceller has already called onInterrupted.
        if (interrupted) {
            // Returns without starting the work or settling resultFuture; onInterrupted() does
            // both.
            return
        }
        // Captured once, so the two updates below store the same time.
        val now = System.currentTimeMillis()
        datastore.execute(Runnable {
            journalDao.insertItems(TaskInfo.TaskState.RUNNING, taskSpecId)
            journalDao.deleteByName(taskSpecId)
            journalDao.updateSize(now, taskSpecId)
            journalDao.updateTimestamp(now, taskSpecId)
        })
        // The start is reported only after the RUNNING writes have been queued.
        taskId?.let { eventListener?.onStarted(uuid, it) }
        val future = worker.startWork()
        runFuture = future
        // The listener runs only after the future completes, so get() returns or throws at once
        // without blocking.
        future.addListener(Runnable {
            try {
                val taskResult = future.get()
                if (taskResult == null) {
                    // result keeps its null, and finish() takes the failure path.
                    Logger.holder.getInstance().error(TAG, "$description returned a null result. Treating it as a failure.")
                } else {
                    Logger.holder.getInstance().debug(TAG, "$description returned a $taskResult result.")
                    result = taskResult
                }
            } catch (e: CancellationException) {
                // A cancelled or failed future leaves result null as well.
                Logger.holder.getInstance().info(TAG, "$description was cancelled", e)
            } catch (e: InterruptedException) {
                Logger.holder.getInstance().error(TAG, "$description failed because it threw an exception/error", e)
            } catch (e: ExecutionException) {
                Logger.holder.getInstance().error(TAG, "$description failed because it threw an exception/error", e)
            } finally {
                // In finally, so each outcome of the future, including the logged exceptions, ends
                // in finish().
                finish()
            }
        }, configuration.executor)
    }

    /**
     * Stores the outcome: a success through [DispatchRunnable], a failure as a retry while attempts
     * remain, else as FAILED. Then the freed slot is offered to the next pending specs.
     */
    fun finish() {
        // An interrupted run keeps the state its canceller stored; nothing more is written here.
        if (interrupted) {
            return
        }
        // Copied into a local val so the Success check below smart-casts it; result is a mutable
        // property.
        val taskResult = result
        if (taskResult is TaskWorker.Result.Success) {
            datastore.execute(DispatchRunnable(this, 0))
            taskId?.let { eventListener?.onSucceeded(UUID.fromString(taskSpecId), it, taskResult.outputData) }
        } else {
            val journalDao = datastore.journalDao()
            // Read again so the attempt counts are current. A null spec falls to the FAILED
            // branch.
            val taskSpec = journalDao.getItem(taskSpecId)
            val now = System.currentTimeMillis()
            // With runAttemptCount 1 and maxAttemptCount 3 the spec goes back to ENQUEUED; at 3 of
            // 3 it becomes FAILED.
            if (taskSpec != null && taskSpec.runAttemptCount < taskSpec.maxAttemptCount) {
                datastore.execute(Runnable {
                    journalDao.insertItems(TaskInfo.TaskState.ENQUEUED, taskSpecId)
                    journalDao.updateStatus(-1L, taskSpecId)
                    journalDao.updateTimestamp(now, taskSpecId)
                })
                resultFuture.set(null)
                taskId?.let { eventListener?.onRetried(UUID.fromString(taskSpecId), it) }
            } else {
                // Only a Failure result carries output. A null result stores WorkData.EMPTY.
                val output = (taskResult as? TaskWorker.Result.Failure)?.outputData ?: WorkData.EMPTY
                datastore.execute(Runnable {
                    journalDao.updateItem(taskSpecId, output)
                    journalDao.insertItems(TaskInfo.TaskState.FAILED, taskSpecId)
                    journalDao.updateName(now, taskSpecId)
                    journalDao.updateTimestamp(now, taskSpecId)
                })
                resultFuture.set(null)
                taskId?.let { eventListener?.onFailed(UUID.fromString(taskSpecId), it) }
            }
        }
        // Runs after success, retry and FAILED alike.
        scheduleNext()
    }

    /**
     * Called when the task was stopped from outside; the canceller has stored its state already.
     */
    fun onInterrupted() {
        // Writes no journal state. It only reports the stop, settles the future and schedules the
        // next specs.
        Logger.holder.getInstance().debug(TAG, "Work interrupted for $description")
        taskId?.let { eventListener?.onStopped(UUID.fromString(taskSpecId), it) }
        resultFuture.set(null)
        scheduleNext()
    }

    private fun scheduleNext() {
        // Handed to taskExecutor, so the calling thread does not run the scheduling pass.
        taskExecutor.execute(Runnable {
            Schedulers.schedule(
                configuration,
                datastore,
                TaskManagerImpl.getSchedulers(configuration, taskManagerImpl.enqueuer)
            )
        })
    }

    companion object {
        val TAG: String = "TM-ResultHandler"
    }
}
