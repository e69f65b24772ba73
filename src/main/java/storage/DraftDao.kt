/*
 * Storage operations for drafts: insert a TaskProgress, delete one by id, or clear them all.
 */
package storage

import app.task.state.TaskProgress

interface DraftDao {
    fun clearDrafts()
    fun insertDraft(draft: TaskProgress)
    fun delete(id: String)
}
