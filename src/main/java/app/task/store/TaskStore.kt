/*
 * Keeps task specs in an observable map keyed by spec id. Tags, progress records and task-id links
 * are held alongside and joined to specs by that id. Readers filter these collections on every
 * call, often by whether a spec's state is finished. Writers swap in a modified copy of a spec
 * instead of mutating it. Removal paths delete a spec and then every tag, progress and link entry
 * carrying its id. The three paging queries share one rule: enqueued, unscheduled specs fill the
 * slots left free by scheduled, unfinished ones.
 */
package app.task.store

import app.observable.ObservableArrayList
import app.observable.ObservableHashMap
import app.task.state.TaskIdInfo
import app.task.state.TaskProgress
import app.task.state.TaskSpec
import app.task.state.TaskTag
import app.tasks2.TaskInfo
import app.tasks2.WorkData
import storage.JournalDao

/**
 * In-memory [JournalDao] that keeps task specs, their tags, progress and task id links.
 */
class TaskStore(
    specMap: ObservableHashMap<String, TaskSpec>,
    tagArray: ObservableArrayList<TaskTag>,
    progressMap: ObservableHashMap<String, TaskProgress>,
    taskIdArray: ObservableArrayList<TaskIdInfo>
) : JournalDao {

    /**
     * Source of spec ids; entries in the other three collections refer to keys of this map.
     */
    val taskSpecs: ObservableHashMap<String, TaskSpec> = specMap
    val tagLinks: ObservableArrayList<TaskTag> = tagArray
    val progressMap: ObservableHashMap<String, TaskProgress> = progressMap
    val taskIdLinks: ObservableArrayList<TaskIdInfo> = taskIdArray

    override fun insertIds(tags: List<String>) {
        // Keys are copied to a list before filtering, so the later removals do not change the
        // collection being walked.
        val idsToDelete = taskSpecs.keys.toList().filter { id ->
            val spec = taskSpecs[id]
            val state = spec?.state

            val itemTags = tagLinks.filter { it.taskSpecId == id }.map { it.tag }
            // A spec qualifies if it carries any one of the given tags; an empty tags list matches
            // nothing, so nothing is removed.
            val hasMatchingTag = tags.any { it in itemTags }

            val isFinished = state?.isFinished() ?: false
            // Only finished specs with a matching tag are removed; unfinished ones stay even when
            // tagged.
            isFinished && hasMatchingTag
        }

        // Each removal clears the spec and then its tag, progress and link entries, the same
        // cascade as removeItem.
        idsToDelete.forEach { id ->
            taskSpecs.remove(id)

            tagLinks.removeAll { it.taskSpecId == id }

            progressMap.remove(id)

            taskIdLinks.removeAll { it.taskSpecId == id }
        }
    }

    override fun getAllIds(): ArrayList<String> {
        // Keeps the ids of specs whose state is not finished, in the map's key order.
        val specs = taskSpecs.keys.toList().filter { id ->
            val spec = taskSpecs[id] ?: return@filter false
            !spec.state.isFinished()
        }
        return ArrayList(specs)
    }

    override fun clearAll() {
        // Same cascade as insertIds but with no tag condition: every finished spec and its side
        // records go.
        val idsToDelete = taskSpecs.keys.toList().filter { id ->
            val spec = taskSpecs[id]
            val state = spec?.state

            val isFinished = state?.isFinished() ?: false
            isFinished
        }

        idsToDelete.forEach { id ->
            taskSpecs.remove(id)

            tagLinks.removeAll { it.taskSpecId == id }

            progressMap.remove(id)

            taskIdLinks.removeAll { it.taskSpecId == id }
        }
    }

    override fun getPage(
        limit: Int,
        category: String
    ): List<TaskSpec> {
        // Scheduled specs that are not finished still occupy a slot
        val runningCount = taskSpecs.values.count {
            // Only specs of this category with a real scheduledAt (not -1) that have not finished
            // count against the limit.
            it.scheduledAt != -1L && !it.state.isFinished() && it.category == category
        }

        // Example: limit 5 with 2 running leaves 3 slots; limit 2 with 3 running clamps to 0 and
        // returns an empty list.
        val availableSlots = maxOf(limit - runningCount, 0)
        if (availableSlots == 0) return emptyList()

        return taskSpecs.values
            .filter {
                // Candidates are enqueued, unscheduled specs of the category. Both sorts are
                // stable, so the later sort by priority wins and equal priorities keep the newest
                // createAt first. For example, priorities 1, 2, 2 with createAt 10, 20, 30 come
                // out as the 30 spec, then 20, then 10.
                it.state == TaskInfo.TaskState.ENQUEUED &&
                        it.scheduledAt == -1L &&
                        it.category == category
            }
            .sortedByDescending { it.createAt }
            .sortedByDescending { it.priority }
            .take(availableSlots)
    }

    override fun getAllNames(): List<String> {
        val taskIds = taskIdLinks.filter { link ->
            val spec = taskSpecs[link.taskSpecId]
            val state = spec?.state

            // A link counts only if its spec still exists and is not FAILED or CANCELLED; other
            // finished states still count.
            state != null && state != TaskInfo.TaskState.FAILED && state != TaskInfo.TaskState.CANCELLED
        }

        // distinct collapses a task id shared by several specs into one entry.
        return taskIds.map { it.taskId }.distinct()
    }

    override fun getIdsFor(taskId: String): ArrayList<TaskSpec.TaskInfoPojo?> {
        val specIds = taskIdLinks.filter { it.taskId == taskId }.map { it.taskSpecId }

        // The result keeps one slot per matching link, in link order; a spec id with no stored
        // spec yields null in its slot.
        return ArrayList(specIds.map { specId ->
            taskSpecs[specId]?.let { spec ->
                val tidLink = taskIdLinks.firstOrNull { it.taskSpecId == specId && it.taskId == taskId }
                tidLink?.let { tid ->
                    val tags = tagLinks.filter { it.taskSpecId == specId }.map { it.tag }
                    // Progress is null when the spec has no progress record.
                    val progress = progressMap[specId]?.progress

                    TaskSpec.TaskInfoPojo(
                        id = spec.id,
                        state = spec.state,
                        input = spec.input,
                        output = spec.output,
                        isRetry = spec.isRetry,
                        isManualRetry = spec.isManualRetry,
                        category = spec.category,
                        createAt = spec.createAt,
                        tags = tags,
                        progress = progress,
                        taskId = tid.taskId
                    )
                }
            }
        })
    }

    override fun deleteById(id: String) {
        taskSpecs[id]?.let {
            // Marks the spec as retried by storing a copy; an unknown id is ignored, as in the
            // other single-field updaters below.
            taskSpecs[id] = it.copy(isRetry = true)
        }
    }

    override fun insertItems(state: TaskInfo.TaskState, vararg ids: String) {
        // Every listed id present in the map gets the new state; missing ids are skipped.
        ids.forEach { id ->
            taskSpecs[id]?.let { spec ->
                taskSpecs[id] = spec.copy(state = state)
            }
        }
    }

    override fun getItemsFor(tag: String): ArrayList<String> {
        val specIds = tagLinks.filter { it.tag == tag }.map { it.taskSpecId }

        return ArrayList(specIds.filter { specId ->
            val spec = taskSpecs[specId]
            val state = spec?.state

            // Keeps only unfinished specs; tag links whose spec is gone are dropped.
            state != null && !state.isFinished()
        })
    }

    override fun insertItem(taskSpec: TaskSpec) {
        // Replaces any spec with the same id; its tags, progress and links are left untouched.
        taskSpecs[taskSpec.id] = taskSpec
    }

    override fun getItem(id: String): TaskSpec? {
        return taskSpecs[id]
    }

    override fun updateName(finishedAt: Long, id: String) {
        taskSpecs[id]?.let {
            taskSpecs[id] = it.copy(finishedAt = finishedAt)
        }
    }

    override fun getLinkFor(id: String): TaskInfo.TaskState? {
        return taskSpecs[id]?.state
    }

    override fun deleteByName(id: String) {
        taskSpecs[id]?.let {
            // Stores a copy with runAttemptCount raised by one.
            taskSpecs[id] = it.copy(runAttemptCount = it.runAttemptCount + 1)
        }
    }

    override fun listNames(): List<String> {
        // Specs with a null category are left out, and each category appears once.
        return taskSpecs.values.mapNotNull { it.category }.distinct()
    }

    override fun getSuggestions(taskId: String): ArrayList<String> {
        // Returns every spec id linked to the task id, finished or not, with repeats if a link
        // repeats.
        val specIds = taskIdLinks.filter { it.taskId == taskId }.map { it.taskSpecId }
        return ArrayList(specIds)
    }

    override fun getPending(taskId: String): ArrayList<String> {
        val specIds = taskIdLinks.filter { it.taskId == taskId }.map { it.taskSpecId }

        return ArrayList(specIds.filter { specId ->
            val spec = taskSpecs[specId]
            val state = spec?.state

            // Same link lookup as getSuggestions, keeping only specs that exist and are
            // unfinished.
            state != null && !state.isFinished()
        })
    }

    override fun getPageItems(limit: Int): List<TaskSpec> {
        // Scheduled specs that are not finished still occupy a slot
        val runningCount = taskSpecs.values.count {
            // Uncategorised counterpart of getPage: only specs with a null category are counted
            // and returned.
            it.scheduledAt != -1L && !it.state.isFinished() && it.category == null
        }

        val availableSlots = maxOf(limit - runningCount, 0)
        if (availableSlots == 0) return emptyList()

        return taskSpecs.values
            .filter {
                it.state == TaskInfo.TaskState.ENQUEUED &&
                        it.scheduledAt == -1L &&
                        it.category == null
            }
            .sortedByDescending { it.createAt }
            .sortedByDescending { it.priority }
            .take(availableSlots)
    }

    override fun updateTimestamp(updateAt: Long, id: String) {
        taskSpecs[id]?.let {
            taskSpecs[id] = it.copy(updateAt = updateAt)
        }
    }

    override fun updateStatus(scheduledAt: Long, id: String) {
        taskSpecs[id]?.let {
            taskSpecs[id] = it.copy(scheduledAt = scheduledAt)
        }
    }

    override fun getItemsByPage(limit: Int): List<TaskSpec> {
        // Scheduled specs that are not finished still occupy a slot
        val runningCount = taskSpecs.values.count {
            // No category filter here: scheduled, unfinished specs of every category share the one
            // limit.
            it.scheduledAt != -1L && !it.state.isFinished()
        }

        val availableSlots = maxOf(limit - runningCount, 0)
        if (availableSlots == 0) return emptyList()

        return taskSpecs.values
            .filter {
                it.state == TaskInfo.TaskState.ENQUEUED &&
                        it.scheduledAt == -1L
            }
            .sortedByDescending { it.createAt }
            .sortedByDescending { it.priority }
            .take(availableSlots)
    }

    override fun updateSize(startAt: Long, id: String) {
        taskSpecs[id]?.let {
            taskSpecs[id] = it.copy(startAt = startAt)
        }
    }

    override fun removeItem(id: String) {
        // Removes the spec and all its side records whatever its state.
        taskSpecs.remove(id)

        tagLinks.removeAll { it.taskSpecId == id }
        progressMap.remove(id)
        taskIdLinks.removeAll { it.taskSpecId == id }
    }

    override fun updateItem(id: String, output: WorkData) {
        taskSpecs[id]?.let {
            taskSpecs[id] = it.copy(output = output)
        }
    }

    override fun getLabels(tag: String): ArrayList<String> {
        // Ids come straight from the tag links, including ids whose spec is gone.
        val specIds = tagLinks.filter { it.tag == tag }.map { it.taskSpecId }
        return ArrayList(specIds)
    }
}
