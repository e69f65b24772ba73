/*
 * Adds raw-query entry points to SlotDao, and implements its TaskQuery methods through them.
 */
package app.taskmanager.dao

import androidx.lifecycle.LiveData
import app.task.state.TaskSpec
import app.tasks2.TaskQuery
import storage.SlotDao
import java.util.ArrayList

interface TaskInfoDao : SlotDao {
    fun queryTaskInfoList(query: androidx.sqlite.db.SimpleSQLiteQuery): ArrayList<TaskSpec.TaskInfoPojo>

    override fun getTaskInfos(query: TaskQuery): List<TaskSpec.TaskInfoPojo> {
        // Converts the TaskQuery to a SimpleSQLiteQuery and passes it to the raw list query. The
        // returned ArrayList satisfies the List return type.
        return queryTaskInfoList(query.toSqlQuery())
    }

    fun queryTaskInfoLiveData(query: androidx.sqlite.db.SimpleSQLiteQuery): androidx.lifecycle.LiveData<List<TaskSpec.TaskInfoPojo?>>

    override fun getTaskInfosLiveData(query: TaskQuery): LiveData<List<TaskSpec.TaskInfoPojo?>> {
        // Same conversion as getTaskInfos, but returns an observable LiveData rather than a
        // one-shot list.
        return queryTaskInfoLiveData(query.toSqlQuery())
    }
}
