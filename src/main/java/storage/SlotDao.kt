package storage

import androidx.lifecycle.LiveData
import app.task.state.TaskSpec
import app.tasks2.TaskQuery

interface SlotDao {
    /**
     * Returns the matching tasks at once; getTaskInfosLiveData exposes the same query as LiveData for
     * observers.
     */
    fun getTaskInfos(pagenationQuery: TaskQuery): List<TaskSpec.TaskInfoPojo?>

    fun getTaskInfosLiveData(pagenationQuery: TaskQuery): LiveData<List<TaskSpec.TaskInfoPojo?>>
}
