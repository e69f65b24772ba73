/*
 * Keeps at most one ResultHandler per spec id in runningTasks, guarded by a single lock. startWork
 * registers a handler and runs it on the background executor. When the handler completes its
 * result future, ExecutionNotifier calls onExecuted, which drops the entry and forwards the id to
 * the registered listeners through the executor's dispatch. cancel records the id, removes the
 * handler and interrupts it through interruptTask.
 */
package taskmanager

import android.content.Context
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import storage.JournalDatabase
import executor.TaskExecutor
import executor.TaskExecutorImpl
import app.tasks2.Logger
import app.tasks2.TaskWorker
import app.tasks2.TaskConfiguration
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future

/**
 * Tracks running task wrappers and handles their cancellation and completion.
 */
class Processor(
    val taskManagerImpl: TaskManagerImpl,
    val appContext: Context,
    val configuration: TaskConfiguration,
    taskExecutor: TaskExecutorImpl,
    val datastore: JournalDatabase,
    val scheduler: TaskEnqueuer.DefaultTaskEnqueuer
) : ExecutionListener {
    val taskExecutor: TaskExecutor = taskExecutor
    /**
     * Guards runningTasks and cancelledIds; every method here that touches them holds it.
     */
    val lock = Any()
    /**
     * An entry exists from startWork until onExecuted or cancel removes it; while it exists, a
     * second startWork for that id is refused.
     */
    val runningTasks: HashMap<String, ResultHandler> = HashMap()
    val cancelledIds: HashSet<String> = HashSet()
    val listeners: ArrayList<ExecutionListener> = ArrayList<ExecutionListener>()

    override fun onExecuted(taskSpecId: String) {
        synchronized(lock) {
            runningTasks.remove(taskSpecId)
            Logger.holder.getInstance().debug(TAG, Processor::class.java.simpleName + " " + taskSpecId + " executed")
            // Listeners are called later through dispatch, not on the thread that completed the
            // future, and the list is read when that runnable runs.
            taskExecutor.dispatch(Runnable { for (listener in listeners) listener.onExecuted(taskSpecId) })
        }
    }

    /**
     * Starts the spec's task on the background executor unless it is already running. Returns
     * false when it was running.
     */
    fun startWork(taskSpecId: String): Boolean {
        synchronized(lock) {
            if (runningTasks.containsKey(taskSpecId)) {
                Logger.holder.getInstance().debug(TAG, "Task $taskSpecId is already running")
                return false
            }
            // A fresh handler is built for every start, so a restarted spec never reuses an
            // earlier run's state.
            val resultHandler = ResultHandler(appContext, configuration, taskExecutor, datastore, taskManagerImpl, taskSpecId)
            val future: SettableFuture<Void> = resultHandler.resultFuture
            // Run where the future completes, so the id is free again before the handler schedules
            // the next run (a retry of this spec among them).
            future.addListener(ExecutionNotifier(this, taskSpecId, future), Executor { it.run() })
            runningTasks[taskSpecId] = resultHandler
            // The entry is registered before execute. A handler that finishes at once completes
            // its future on the worker thread, and onExecuted then waits for this lock, so it
            // always finds the entry to remove.
            taskExecutor.getExecutor().execute(resultHandler)
            Logger.holder.getInstance().debug(TAG, Processor::class.java.simpleName + ": processing " + taskSpecId)
            return true
        }
    }

    fun cancel(id: String) {
        synchronized(lock) {
            Logger.holder.getInstance().debug(TAG, "Processor cancelling $id")
            cancelledIds.add(id)
            // Removing first makes the id count as not running at once. A null handler, for an id
            // that was not running, is passed on and only logged.
            val resultHandler: ResultHandler? =
                runningTasks.remove(id)
            interruptTask(
                id,
                resultHandler
            )
        }
    }

    /**
     * Bridges the handler's future to onExecuted, so the listener runs whatever the outcome.
     */
    class ExecutionNotifier(
        executionListener: Processor,
        val taskSpecId: String,
        future: SettableFuture<Void>
    ) : Runnable {
        val listener: ExecutionListener = executionListener
        val future: ListenableFuture<Void> = future

        override fun run() {
            try {
                // get() is only used to wait. Interruption and execution failures are swallowed,
                // so a failed run still reaches onExecuted.
                future.get()
            } catch (interruptedException: InterruptedException) {
            } catch (executionException: ExecutionException) {
            }
            listener.onExecuted(taskSpecId)
        }

    }

    companion object {
        val TAG: String = StringBuilder(23).append("TM-").append("Processor").toString()

        /**
         * Marks the handler interrupted, notifies it, cancels its run future with interruption,
         * and stops its worker only if the run had not finished. Returns true whenever a handler
         * was given, false for null.
         */
        fun interruptTask(id: String,
                          resultHandler: ResultHandler?) : Boolean {
            var z : Boolean
            if (resultHandler != null) {
                resultHandler.interrupted = true
                resultHandler.onInterrupted()
                val future: Future<*>? = resultHandler.runFuture
                // isDone is read before cancel(true), because a cancelled future also reports
                // done. Example: runFuture is null, so z is false, and an existing worker is
                // stopped.
                z = if (future != null) future.isDone() else false
                val runFuture: Future<*>? = resultHandler.runFuture
                runFuture?.cancel(true)
                val resultPublisher: TaskWorker? = resultHandler.resultPublisher
                if (resultPublisher != null && !z) {
                    resultPublisher.stop()
                }
                else {
                    Logger.holder.getInstance().debug(ResultHandler.TAG, "TaskSpec " + resultHandler.taskSpecId + " is already done. Not interrupting.")
                }
                Logger.holder.getInstance().debug(TAG, "TaskerWrapper interrupted for $id")
                // From here on the return value only says that a handler existed, not whether
                // anything was actually stopped.
                z = true
            }
            else {
                Logger.holder.getInstance().debug(TAG, "TaskerWrapper could not be found for $id")
                z = false
            }
            return z
        }
    }
}
