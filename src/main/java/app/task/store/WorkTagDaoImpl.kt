/*
 * Stores spec-tag pairs in a shared list that allows duplicates, and lists each spec's distinct
 * tags.
 */
package app.task.store

import app.observable.ObservableArrayList
import app.task.state.TaskTag
import storage.AssetDao

class WorkTagDaoImpl(private val tagArray: ObservableArrayList<TaskTag>) : AssetDao {
    override fun insertAsset(taskTag: TaskTag) {
        tagArray.add(taskTag)
    }

    override fun getAssetPaths(id: String): List<String> {
        val tags = tagArray.filter {
            it.taskSpecId == id
        }
        // toSet drops repeated tags and keeps first-seen order. For example, tags a, b, a give [a,
        // b].
        return tags.map { it.tag }.toSet().toList()
    }
}
