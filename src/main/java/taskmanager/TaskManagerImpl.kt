/*
 * Builds and holds the task system's parts (configuration, executor, journal database, enqueuer
 * and Processor) and implements TaskManager on top of them. Most operations wrap the work in a
 * runnable, run it on the executor and return that runnable's TaskStatusHolder at once. Enqueued
 * requests are kept in memory in workRequests, and each request id gets a DelegatingCallback in
 * delegates, guarded by the manager's own monitor. TaskManagerProvider lazily creates one shared
 * instance under a static lock.
 */
package taskmanager

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import app.taskmanager.dao.TaskDatabaseWrapper
import storage.JournalDatabase
import executor.TaskExecutorImpl
import app.tasks.runnables.CancelTagListRunnable
import app.tasks.runnables.CancelTagRunnable
import app.tasks.runnables.CancelTaskRunnable
import app.tasks.runnables.PruneTasksRunnable
import app.tasks.runnables.ScheduleCheckRunnable
import app.tasks.runnables.TaskManagerCleanupRunnable
import app.tasks.runnables.TaskUtils
import app.task.state.TaskSpec
import app.task.store.WorkDatabaseImpl
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import app.tasks2.Logger
import app.tasks2.TaskConfiguration
import app.tasks2.TaskEventListener
import app.tasks2.TaskInfo
import app.tasks2.TaskManager
import app.tasks2.TaskQuery
import app.tasks2.WorkRequest
import app.tasks2.WorkData

class TaskManagerImpl : TaskManager {
    val configuration : TaskConfiguration
    val taskExecutor : TaskExecutorImpl
    val datastore : JournalDatabase
    val enqueuer: TaskEnqueuer.DefaultTaskEnqueuer
    val processor : Processor
    /**
     * Copy-on-write, so isEnqueued and removePendingTask can work on it without a lock while
     * updateWorkStatuses adds to it.
     */
    val workRequests: CopyOnWriteArrayList<WorkRequest>
    /**
     * Not thread-safe by itself: updateWorkStatuses, getDelegate and removeDelegate each touch it
     * only while synchronized on the manager.
     */
    val delegates: LinkedHashMap<UUID, TaskEventListener>

    constructor(context: Context,
                configuration: TaskConfiguration,
                taskExecutor: TaskExecutorImpl) {

        this.configuration = configuration
        this.taskExecutor = taskExecutor
        // inMemoryDataStore selects the in-memory implementation; otherwise the database wrapper
        // uses the executor's background executor.
        datastore = if (configuration.inMemoryDataStore) WorkDatabaseImpl()else TaskDatabaseWrapper(context, taskExecutor.backgroundExecutor)
        // The enqueuer reads datastore in its initializer, so datastore must be assigned first.
        // processor is only read later, inside enqueue.
        enqueuer = TaskEnqueuer.DefaultTaskEnqueuer(this)
        processor = Processor(this@TaskManagerImpl, context, configuration, taskExecutor, datastore, enqueuer)
        workRequests = CopyOnWriteArrayList<WorkRequest>()
        delegates = LinkedHashMap<UUID, TaskEventListener>()
        val logLevel: Int = configuration.loggingLevel
        val LoggerInstance: Logger.LogcatLogger = Logger.LogcatLogger(logLevel)
        // Every construction replaces the process-wide logger with one at this configuration's
        // level.
        synchronized( Logger) {
            Logger.instance = LoggerInstance
        }
        // Scheduled last, so every field is assigned before the cleanup runnable can see the
        // manager.
        taskExecutor.execute(TaskManagerCleanupRunnable(this@TaskManagerImpl))
    }

    override fun cancelUniqueWork(tag: String, z: Boolean): TaskStatusHolder {
        val TAG = CancelTaskRunnable.TAG;
        val taskCancelledRunnable: CancelTaskRunnable =
            CancelTagRunnable(this, tag, z)
        taskExecutor.execute(taskCancelledRunnable)
        // The holder is returned before the cancel runs; its state and future follow the
        // runnable's progress.
        return taskCancelledRunnable.completer
    }

    override fun cancelWorkByIds(taskIds: ArrayList<String>, z: Boolean): TaskStatusHolder {
        val TAG = CancelTaskRunnable.TAG;
        val taskCancelledRunnable: CancelTaskRunnable =
            CancelTagListRunnable(
                this,
                taskIds,
                z
            )
        taskExecutor.execute(taskCancelledRunnable)
        return taskCancelledRunnable.completer
    }

    override fun updateWorkStatuses(requests: List<WorkRequest>) : TaskStatusHolder {
        // An empty list is rejected before any delegate or request is registered.
        if (requests.isEmpty()) {
            throw IllegalArgumentException("enqueue needs at least one WorkRequest.")
        }
        for (taskRequest in requests) {
            val taskId = taskRequest.id
            // Each request gets a new listener from the factory, wrapped in a DelegatingCallback;
            // a repeated id replaces the earlier callback.
            synchronized(this) {
                val delegateMap: MutableMap<UUID, TaskEventListener> = delegates
                val eventListener: TaskEventListener =
                    configuration.eventListenerFactory.getListener()
                delegateMap.put(
                    taskId,
                    DelegatingCallback(
                        this,
                        taskId,
                        eventListener
                    )
                )
            }
            // The request is recorded before the schedule check runs, so isEnqueued is already
            // true for it when this method returns.
            workRequests.add(taskRequest)
        }
        val recursiveRunnable: ScheduleCheckRunnable =
            ScheduleCheckRunnable(
                this,
                requests
            )
        taskExecutor.execute(recursiveRunnable)
        return recursiveRunnable.completer
    }

    override fun getWorkInfosLiveData(taskQuery: TaskQuery): LiveData<List<TaskInfo>> {
        // The mapper is applied to every list the DAO's LiveData emits, so observers only ever see
        // converted TaskInfo values.
        return Transformations.map(datastore.slotDao().getTaskInfosLiveData(
            taskQuery
        ), WorkInfoMapper<TaskSpec.TaskInfoPojo, TaskInfo>())
    }

    override fun getWorkInfos(taskQuery: TaskQuery): ArrayList<TaskInfo> {
        val taskInfoPojoList = datastore.slotDao().getTaskInfos(
            taskQuery
        )
        val filteredList = TaskUtils.filterTaskInfoWithTaskId(
            taskInfoPojoList
        )
        val arrayList: ArrayList<TaskInfo> =
            ArrayList<TaskInfo>(if (filteredList is Collection<*>) filteredList.size else 10)
        for (workInfoPojo in filteredList) {
            arrayList.add(workInfoPojo.toWorkSpec())
        }
        return arrayList
    }

    override fun isEnqueued(taskId : String): Boolean {
       var isRunning : Boolean = false
        // Linear scan on the taskId field that stops at the first match; an empty list gives
        // false.
        for (req in workRequests) {
            if (req.taskId == taskId) {
                isRunning = true
                break
            }
        }
        return isRunning
    }

    /**
     * Drops the in-memory request of that spec, if it is still pending.
     */
    fun removePendingTask(taskSpecId: String) {
        // Matches on workSpecId, unlike isEnqueued, which compares taskId.
        workRequests.removeIf { it.workSpecId == taskSpecId }
    }

    fun getDelegate(taskId: UUID):TaskEventListener? {
        synchronized(this) {
            val eventListener: TaskEventListener? = delegates[taskId]
            return eventListener
        }
    }

    /**
     * Forwards every event. It unregisters itself after succeeded or progress; started, stopped,
     * failed, cancelled and retried leave it registered.
     */
    class DelegatingCallback(val manager: TaskManagerImpl, val id: UUID, val delegate: TaskEventListener) :
        TaskEventListener() {

        override fun onStarted(id: UUID, taskId: String) {
            delegate.onStarted(id, taskId)
        }

        override fun onStopped(id: UUID, taskId: String) {
            delegate.onStopped(id, taskId)
        }

        override fun onSucceeded(id: UUID, taskId: String, outputData: WorkData) {
            delegate.onSucceeded(id, taskId, outputData)
            removeDelegate();
        }

        override  fun onFailed(id: UUID, taskId: String) {
            delegate.onFailed(id, taskId)
        }

        override  fun onCancelled(id: UUID, taskId: String) {
            delegate.onCancelled(id, taskId)
        }

        override  fun onRetried(id: UUID, taskId: String) {
            delegate.onRetried(id, taskId)
        }

        override fun onProgressUpdated(id: UUID,
                                       taskId: String,
                                       outputData: WorkData) {
            delegate.onProgressUpdated(id, taskId, outputData)
            removeDelegate()
        }

        /**
         * Removes the entry under the id given at construction, not the id passed with an event.
         */
        fun removeDelegate() {
            synchronized( manager) {
                manager.delegates.remove(this.id)
            }
        }
    }

    fun cancelWorkByTags(vararg tags: String): TaskStatusHolder {
        // The vararg tags are copied into a list for the runnable.
        val taskCancelledRunnable: PruneTasksRunnable = PruneTasksRunnable(
            this,
            tags.toList()
        )
        taskExecutor.execute(taskCancelledRunnable)
        return taskCancelledRunnable.completer
    }

    object TaskManagerProvider {
        /**
         * Returns instance, else defaultInstance. If both are null, it initializes with the
         * application context and a default TaskConfiguration, then calls itself again, which now
         * finds instance. The nested and recursive locking works because JVM monitors are
         * reentrant.
         */
        fun getInstance(context: Context): TaskManagerImpl {
            synchronized( lock) {
                var taskManager: TaskManagerImpl? = null
                synchronized( lock) {
                    if (instance != null) {
                        taskManager = instance
                    } else {
                        taskManager = defaultInstance
                    }
                }
                if (taskManager == null) {
                    val applicationContext: Context = context.applicationContext
                    initialize(applicationContext, TaskConfiguration())
                    taskManager = getInstance(applicationContext)
                }
                return taskManager!!
            }
        }

        fun initialize(appContext: Context, configuration: TaskConfiguration) {
            synchronized( lock) {
                // When either field is null, only a null instance triggers creation, and an
                // existing defaultInstance is reused. When both are set, debuggable or test-only
                // apps get an exception, while other apps ignore the repeated call.
                if (instance == null || defaultInstance == null) {
                    if (instance == null) {
                        val applicationContext: Context = appContext.applicationContext
                        val isDebugOrTest = isDebugOrTestOnly(applicationContext)
                        if (defaultInstance == null) {
                            defaultInstance = TaskManagerImpl(
                                applicationContext,
                                configuration.copy(
                                    loggingLevel = if (isDebugOrTest) configuration.loggingLevel else 7
                                ),
                                TaskExecutorImpl(
                                    configuration.taskExecutor
                                )
                            )
                        }
                        instance = defaultInstance
                    }
                } else if (isDebugOrTestOnly(appContext)) {
                    throw IllegalStateException("TaskManager is already initialized.")
                }
            }
        }
    }

    companion object{
        /**
         * Static fields keep the manager alive for the whole process; it holds only the
         * application context.
         */
        @SuppressLint("StaticFieldLeak")
        var defaultInstance: TaskManagerImpl? = null

        @SuppressLint("StaticFieldLeak")
        var instance: TaskManagerImpl? = null
        val lock : Any = Any()

        /**
         * The schedulers that pending specs are handed to: the manager's enqueuer.
         */
        fun getSchedulers(configuration: TaskConfiguration, enqueuer: TaskEnqueuer): List<TaskEnqueuer> {
            // The configuration is not consulted; the result is always a one-element list holding
            // the given enqueuer.
            return listOf(enqueuer)
        }

        fun awaitInitialization() {
            // The empty block acquires and releases the lock, so this blocks until any initialize
            // or getInstance running at that moment has finished.
            synchronized( lock) {
            }
        }
    }
}
