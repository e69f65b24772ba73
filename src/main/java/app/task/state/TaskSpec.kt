package app.task.state

import app.tasks2.NamedItem
import app.tasks2.TaskInfo
import app.tasks2.WorkData
import java.util.UUID

/*
 * TaskSpec - A task specification.
 */
data class TaskSpec (
	val id: String,
	val taskerClassName: String,
	val state: TaskInfo.TaskState,
	val input: WorkData,
	val output: WorkData,
	val runAttemptCount: Int,
	val maxAttemptCount: Int,
	val isRetry: Boolean,
	val isManualRetry: Boolean,
	val priority: Int,
	val category: String?,
	val createAt: Long,
	val scheduledAt: Long,
	val startAt: Long,
	val finishedAt: Long,
	val updateAt: Long
) {
	/*
	 * TaskInfoPojo - A task information class.
	 */
	data class TaskInfoPojo (
		val id: String,
		val state: TaskInfo.TaskState,
		val input: WorkData,
		val output: WorkData,
		val isRetry: Boolean,
		val isManualRetry: Boolean,
		val category: String?,
		val createAt: Long,
		val tags: List<String>,
		val progress: WorkData?,
		val taskId: String
	) {
		//
		//  Converts this row into a TaskInfo; a missing progress becomes empty data.
		//
		fun toWorkSpec (): TaskInfo =
			TaskInfo (
				UUID.fromString (id),
				state,
				input,
				output,
				tags.toSet (),
				progress ?: WorkData.EMPTY,
				taskId,
				category?.let { NamedItem (it) },
				isRetry,
				isManualRetry,
				createAt)
	}
}
