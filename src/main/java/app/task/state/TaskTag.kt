/*
 * Immutable record linking a tag string to a task spec id.
 */
package app.task.state

data class TaskTag(
	@JvmField val tag: String,
	@JvmField val taskSpecId: String
)
