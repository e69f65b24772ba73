/*
 * Stores task id records in a shared observable list and finds a spec's task id by scanning that
 * list.
 */
package app.task.store

import app.observable.ObservableArrayList
import app.task.state.TaskIdInfo
import storage.TemplateDao

class SystemIdInfoDaoImpl(private val taskIdArray: ObservableArrayList<TaskIdInfo>) :
    TemplateDao {
    override fun insertTemplate(taskIdInfo: TaskIdInfo) {
        taskIdArray.add(taskIdInfo)
    }

    override fun getTemplateJson(taskSpecId: String): String? {
        // Returns the taskId of the first record with this spec id, or null when no record
        // matches.
        return taskIdArray.find { it.taskSpecId == taskSpecId }?.taskId
    }
}
