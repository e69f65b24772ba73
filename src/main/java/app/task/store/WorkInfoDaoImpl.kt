/*
 * Answers task queries by collecting spec ids that match by id, task id, tag or state, then
 * joining each id with its spec, task id, tags and progress from the shared collections. The
 * criteria are combined as a union, not an intersection. The LiveData variant runs the same query
 * again whenever the spec map or the progress map changes.
 */
package app.task.store

import androidx.lifecycle.LiveData
import app.observable.ObservableArrayList
import app.observable.ObservableHashMap
import app.observable.ObservableMapLiveData
import app.task.state.TaskIdInfo
import app.task.state.TaskProgress
import app.task.state.TaskSpec
import app.task.state.TaskTag
import app.tasks.runnables.TaskUtils
import app.tasks2.TaskQuery
import storage.SlotDao

class WorkInfoDaoImpl(
    private val specMap: ObservableHashMap<String, TaskSpec>,
    private val tagArray: ObservableArrayList<TaskTag>,
    private val progressMap: ObservableHashMap<String, TaskProgress>,
    private val taskIdArray: ObservableArrayList<TaskIdInfo>
) : SlotDao {
    override fun getTaskInfos(query: TaskQuery): List<TaskSpec.TaskInfoPojo?> {
        // Keeps insertion order and drops duplicate spec ids
        val uniqueOperationIds = LinkedHashSet<String>()

        // Unlike the other helpers, this one has no empty check, since an empty id list adds
        // nothing anyway.
        fun queryIds() {
            val workSpecIds = query.ids.map {
                it.toString()
            }
            uniqueOperationIds.addAll(workSpecIds)
        }

        fun queryUniqueWorkNames() {
            if (query.taskIds.isEmpty()) {
                return
            }
            val sysList = taskIdArray.filter {
                it.taskId in query.taskIds
            }
            val workSpecIds = sysList.map {
                it.taskSpecId
            }
            uniqueOperationIds.addAll(workSpecIds)
        }

        fun queryTags() {
            if (query.tags.isEmpty()) {
                return
            }
            val workTag = tagArray.filter {
                it.tag in query.tags
            }
            val workSpecIds = workTag.map {
                it.taskSpecId
            }
            uniqueOperationIds.addAll(workSpecIds)
        }

        fun queryStates() {
            if (query.states.isEmpty()) {
                return
            }
            val workTag = specMap.filterValues {
                it.state in query.states
            }
            val workSpecIds = workTag.map {
                it.value.id
            }
            uniqueOperationIds.addAll(workSpecIds)
        }

        // The order of these calls sets the order of the result: direct ids come first, then
        // task-id, tag and state matches. A spec found by two criteria keeps the position where it
        // was first added.
        queryIds()
        queryUniqueWorkNames()
        queryTags()
        queryStates()
        // An id whose spec or task-id record is missing becomes a null entry and is not dropped.
        // For example, a query with one unknown id returns [null].
        return uniqueOperationIds.map {
            val workSpec = specMap[it]
            // Searches the list once per id and takes the first record for the spec.
            val sysId = taskIdArray.find { id ->
                id.taskSpecId == it
            }?.taskId
            if (workSpec != null && sysId != null) {
                toWorkInfoPojo(it, workSpec, sysId)
            } else {
                null
            }
        }
    }

    override fun getTaskInfosLiveData(query: TaskQuery): LiveData<List<TaskSpec.TaskInfoPojo?>> {
        // Only the spec and progress maps are watched. A change to the tag list or the task-id
        // list alone does not refresh the result.
        val tracker = arrayOf<LiveData<*>>(
            ObservableMapLiveData(specMap),
            ObservableMapLiveData(progressMap)
        )
        // Each refresh runs the whole query again against the current contents of the collections.
        return TaskUtils.createLiveData(*tracker) {
            return@createLiveData getTaskInfos(query)
        }
    }

    /**
     * Tags are not deduplicated here, unlike getAssetPaths.
     */
    private fun toWorkInfoPojo(workSpecId: String, workSpec: TaskSpec, sysId: String): TaskSpec.TaskInfoPojo {
        // Tags and progress are read from the shared collections at call time. Progress is null
        // when the spec has no progress entry.
        return TaskSpec.TaskInfoPojo(
            id = workSpec.id,
            state = workSpec.state,
            input = workSpec.input,
            output = workSpec.output,
            isRetry = workSpec.isRetry,
            isManualRetry = workSpec.isManualRetry,
            category = workSpec.category,
            createAt = workSpec.createAt,
            tags = tagArray.filter { it.taskSpecId == workSpecId }.map { it.tag },
            progress = progressMap[workSpecId]?.progress,
            taskId = sysId
        )
    }
}
