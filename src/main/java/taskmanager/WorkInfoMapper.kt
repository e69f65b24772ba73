/*
 * Converts the nullable TaskInfoPojo rows emitted by the slot DAO into TaskInfo values, after
 * filtering them through TaskUtils. getWorkInfosLiveData uses it as its map function, and the
 * steps match getWorkInfos.
 */
package taskmanager

import androidx.arch.core.util.Function
import app.tasks.runnables.TaskUtils
import app.task.state.TaskSpec
import app.tasks2.TaskInfo

class WorkInfoMapper<I, O> : Function<@JvmSuppressWildcards List<TaskSpec.TaskInfoPojo?>, @JvmSuppressWildcards List<TaskInfo>> {

    override fun apply(
        list: List<TaskSpec.TaskInfoPojo?>
    ): List<TaskInfo> {
        val filteredList = TaskUtils.filterTaskInfoWithTaskId(list)
        val arrayList: ArrayList<TaskInfo> = ArrayList<TaskInfo>(if (filteredList is Collection<*>) filteredList.size else 10)
        for (workInfoPojo in filteredList) {
            arrayList.add(workInfoPojo.toWorkSpec())
        }
        return arrayList
    }
}
