package storage

import androidx.lifecycle.LiveData
import app.task.state.TaskSpec
import app.tasks2.TaskQuery

interface SlotDao {
    /**
     * Returns the matching tasks at once; subscribeTasks exposes the same query as LiveData for
     * observers.
     */
    fun loadTasks(pagenationQuery: TaskQuery): MutableList<TaskSpec.TaskInfoPojo>

    fun subscribeTasks(pagenationQuery: TaskQuery): LiveData<MutableList<TaskSpec.TaskInfoPojo>>
}
