/*
 * Immutable pair linking a task id to a task spec id, compared by value.
 */
package app.task.state

data class TaskIdInfo(
	@JvmField val taskId: String,
	@JvmField val taskSpecId: String
)
