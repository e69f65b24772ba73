package app.task.state

/**
 * Pairs a task id with a spec id; data-class equality compares both fields.
 */
data class TaskIdInfo(
	val taskId: String,
	val taskSpecId: String
)
