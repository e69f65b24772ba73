/*
 * Base for task managers that batches enqueue and cancel requests before handing them to abstract
 * methods. Callers push onto the two subjects, and each stream is collected in one-second windows.
 * Each non-empty window then goes to updateWorkStatuses or cancelWorkByIds in one call. The
 * companion reaches the shared instance through TaskManagerImpl's provider, which is initialized
 * with a TaskConfiguration.
 */
package app.tasks2

import android.content.Context
import androidx.lifecycle.LiveData
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import taskmanager.TaskManagerImpl
import taskmanager.TaskStatusHolder

abstract class TaskManager {
    val enqueueSubject: PublishSubject<WorkRequest> = PublishSubject.create()
    val cancelSubject: PublishSubject<Pair<String,Boolean>> = PublishSubject.create()
    /**
     * RxJava's timed buffer emits a list every second, including empty ones when nothing arrived,
     * so empty batches are skipped.
     */
    init {
        enqueueSubject.buffer(1000L, TimeUnit.MILLISECONDS).subscribe { updates ->
            if (updates.isNotEmpty()) {
                updateWorkStatuses(updates)
            }
        }
        // Each pair's Boolean chooses the checkManual argument. For example, a window of (a,true),
        // (b,false), (c,true) gives one call with [a, c] and true, then one with [b] and false.
        cancelSubject.buffer(1000L, TimeUnit.MILLISECONDS).subscribe { ids ->
            if (ids.isNotEmpty()) {
                val manualRetry = arrayListOf<Pair<String, Boolean>>()
                val remainingCancelList  = arrayListOf<Pair<String, Boolean>>()
                ids.forEach {
                    if (it.second) {
                        manualRetry.add(it)
                    } else {
                        remainingCancelList.add(it)
                    }
                }
                if (manualRetry.isNotEmpty()) {
                    cancelWorkByIds(ArrayList(manualRetry.map { it.first }), true)
                }
                if (remainingCancelList.isNotEmpty()) {
                    cancelWorkByIds(ArrayList(remainingCancelList.map { it.first }), false)
                }
            }
        }
    }

    abstract fun getWorkInfos(taskQuery: TaskQuery): ArrayList<TaskInfo>

    abstract fun isEnqueued(s: String): Boolean

    abstract fun cancelWorkByIds(cancelList: ArrayList<String>, checkManual: Boolean): TaskStatusHolder

    abstract fun getWorkInfosLiveData(taskQuery: TaskQuery):  LiveData<List<TaskInfo>>

    abstract fun updateWorkStatuses(updates: List<WorkRequest>): TaskStatusHolder

    abstract fun cancelUniqueWork(
        key: String,
        retry: Boolean
    ): TaskStatusHolder

    companion object {
        /**
         * Both companion methods only pass through to TaskManagerImpl.TaskManagerProvider.
         */
        fun getInstance(context: Context): TaskManager {
            return TaskManagerImpl.TaskManagerProvider.getInstance(context)
        }

        @JvmStatic
        fun initialize(appContext: Context, configuration: TaskConfiguration) {
            TaskManagerImpl.TaskManagerProvider.initialize(appContext, configuration)
        }
    }
}
