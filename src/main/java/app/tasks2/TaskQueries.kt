/*
 * Adds lookups over task ids to TaskManager, built on isEnqueued and getWorkInfos queries filtered
 * by task id.
 */
package app.tasks2

import android.util.ArrayMap

fun TaskManager.getSuccessfulTask(uploadId: List<String>):List<TaskInfo> {
    return getWorkInfos(
        TaskQuery.Builder()
            .apply { taskIds.addAll(uploadId) }
            .build()
    ).filter { it.state == TaskInfo.TaskState.SUCCEEDED }
}

fun TaskManager.getTasksStatus(uploadId: List<String>): List<Pair<String, TaskInfo.TaskState?>> {
    // Each id starts as ENQUEUED if isEnqueued says so, else null. Any stored TaskInfo for that id
    // then overrides it, so an id with neither stays null.
    val map = ArrayMap<String, TaskInfo.TaskState?>(uploadId.size)
    for (task in uploadId) {
        if (isEnqueued(task)) {
            map[task] = TaskInfo.TaskState.ENQUEUED
        } else {
            map[task] = null
        }
    }
    getWorkInfos(
        TaskQuery.Builder()
            .apply { taskIds.addAll(uploadId) }.build()
    ).forEach {
        map[it.taskId] = it.state
    }
    return map.map { (key, rvalue) ->
        key to rvalue
    }
}
