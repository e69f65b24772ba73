/*
 * Immutable record attaching progress work data to a task spec id.
 */
package app.task.state

import app.tasks2.WorkData

data class TaskProgress(
	@JvmField val taskSpecId: String,
	@JvmField val progress: WorkData
)
