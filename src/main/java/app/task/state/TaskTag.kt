package app.task.state

/**
 * One tag per instance; duplicate tags collapse when toWorkSpec turns tags into a set.
 */
data class TaskTag(
	val tag: String,
	val taskSpecId: String
)
