package app.tasks2

import app.task.state.TaskSpec
import java.util.UUID

/**
 * A request to run one task: the spec to store, the tags to store with it and the task id that
 * links it to the caller's item.
 */
class WorkRequest(builder: Builder) {
    val id: UUID = builder.id
    val taskId: String = builder.taskId
    val taskSpec: TaskSpec = builder.taskSpec
    val tags: Set<String> = HashSet(builder.tags)
    val replace: Boolean = builder.replace

    /**
     * The stored spec's id, the string form of [id].
     */
    val workSpecId: String
        get() = taskSpec.id

    /**
     * New specs start ENQUEUED and unscheduled, with one attempt allowed unless set otherwise.
     */
    class Builder(taskerClass: Class<*>, val taskId: String) {
        val id: UUID = UUID.randomUUID()
        val tags: MutableSet<String> = LinkedHashSet()
        var replace: Boolean = false
        var taskSpec: TaskSpec

        init {
            val now = System.currentTimeMillis()
            taskSpec = TaskSpec(
                id.toString(),
                taskerClass.name,
                TaskInfo.TaskState.ENQUEUED,
                WorkData.EMPTY,
                WorkData.EMPTY,
                0,
                1,
                false,
                false,
                0,
                null,
                now,
                -1L,
                -1L,
                -1L,
                now
            )
        }

        fun setInputData(data: WorkData): Builder {
            taskSpec = taskSpec.copy(input = data)
            return this
        }

        fun setPriority(priority: Int): Builder {
            taskSpec = taskSpec.copy(priority = priority)
            return this
        }

        fun setMaxAttemptCount(maxAttemptCount: Int): Builder {
            taskSpec = taskSpec.copy(maxAttemptCount = maxAttemptCount)
            return this
        }
    }
}
