/*
 * Keeps at most one progress entry per spec id in the shared map, so inserting again replaces the
 * earlier entry.
 */
package app.task.store

import app.observable.ObservableHashMap
import app.task.state.TaskProgress
import storage.DraftDao

class WorkProgressDaoImpl(private val progressMap: ObservableHashMap<String, TaskProgress>) :
    DraftDao {
    override fun clearDrafts() {
        progressMap.clear()
    }

    override fun insertDraft(progress: TaskProgress) {
        progressMap[progress.taskSpecId] = progress
    }

    override fun delete(taskSpecId: String) {
        // Removing an id that is not present leaves the map unchanged.
        progressMap.remove(taskSpecId)
    }
}
