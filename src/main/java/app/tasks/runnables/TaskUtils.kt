/*
 * Helpers for task state: building LiveData recomputed off the main thread, and reducing journal
 * entries to the newest one per task id.
 */
package app.tasks.runnables

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.task.state.TaskSpec.TaskInfoPojo
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object TaskUtils {
    /**
     * One shared single-thread executor, so recomputations from all LiveData built here run one at
     * a time in submission order.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // Recomputes the value on a background thread whenever one of the sources changes.
    @SuppressLint("NullSafeMutableLiveData")
    fun <T> createLiveData(vararg sources: LiveData<*>, createMethod: () -> T): LiveData<T> {
        val lock = Object()
        val c = MediatorLiveData<T>()
        for (data in sources) {
            c.addSource(data) {
                // Changes seen without any observer trigger no recomputation.
                if (!c.hasObservers()) return@addSource
                var value: T? = null
                executor.execute {
                    synchronized(lock) {
                        value = createMethod()
                        c.postValue(value)
                    }
                }
            }
        }
        // The first value is computed once at creation, whether or not anyone observes yet.
        executor.execute {
            synchronized(lock) {
                c.postValue(createMethod())
            }
        }
        return c
    }

    // Newest entries first, keeping one entry per task id.
    fun filterTaskInfoWithTaskId(
        taskInfo: List<TaskInfoPojo?>
    ): List<TaskInfoPojo> {
        // Example: entries (t1, createAt 9), (t2, 3), (t1, 5) sort to 9, 5, 3, and the loop keeps
        // t1 at 9 and t2 at 3. Equal createAt values keep their input order, since the sort is
        // stable.
        val sortedList =
            taskInfo.filterNotNull().sortedWith { o1, o2 -> compareValues(o2.createAt, o1.createAt) }
        val createdTaskIds: HashSet<String> = HashSet()
        val updatedTaskInfo: ArrayList<TaskInfoPojo> = ArrayList()
        for (item: TaskInfoPojo in sortedList) {
            if (createdTaskIds.add(item.taskId)) {
                updatedTaskInfo.add(item)
            }
        }
        return updatedTaskInfo
    }
}
