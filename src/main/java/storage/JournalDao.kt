/*
 * Declares storage operations for journal entries keyed by string id. They cover single and bulk
 * inserts, lookups by id, name or page number, and four field updates that each take a Long value
 * and an id. Deletes work by id, by name, or on every entry.
 */
package storage

import app.task.state.TaskSpec
import app.tasks2.TaskInfo
import app.tasks2.WorkData

interface JournalDao {
    fun getPending(id: String): ArrayList<String>

    fun getSuggestions(id: String): ArrayList<String>

    fun getIdsFor(id: String): ArrayList<TaskSpec.TaskInfoPojo?>

    fun insertIds(ids: List<String>)

    fun deleteById(id: String)

    fun clearAll()


    fun getPage(page: Int, name: String): List<TaskSpec>

    fun getPageItems(page: Int): List<TaskSpec>

    fun getItemsByPage(page: Int): List<TaskSpec>

    fun getItemsFor(name: String): ArrayList<String>
    fun insertItem(journal: TaskSpec)

    fun updateTimestamp(value: Long, id: String)

    fun updateSize(value: Long, id: String)
    fun updateName(value: Long, id: String)

    fun updateStatus(value: Long, id: String)

    fun getItem(id: String): TaskSpec?

    fun removeItem(id: String)

    /**
     * Ids are varargs, so a call may pass zero, one or many of them with the state.
     */
    fun insertItems(type: TaskInfo.TaskState, vararg ids: String)

    fun getLinkFor(name: String): TaskInfo.TaskState?

    fun getLabels(format: String): ArrayList<String>

    fun getAllIds(): ArrayList<String>

    fun getAllNames(): List<String>

    fun deleteByName(name: String)

    fun listNames(): List<String>

    fun updateItem(format: String, id: WorkData)
}
