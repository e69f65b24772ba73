/*
 * Gives a snapshot of one task's state, data, tags, retry flags and creation time, with the
 * lifecycle states it can be in.
 */
package app.tasks2

import java.util.UUID

data class TaskInfo(
    val id:UUID,
    @JvmField val state: TaskState,
    val inputData: WorkData,
    @JvmField val outputData: WorkData,
    val tags: Set<String>,
    val progress: WorkData,
    val taskId: String,
    val category: NamedItem?,
    val isRetry: Boolean,
    val isManualRetry: Boolean,
    val createAt: Long
){
    enum class TaskState {
        ENQUEUED,
        RUNNING,
        SUCCEEDED,
        FAILED,
        CANCELLED;


        /**
         * ENQUEUED and RUNNING are the only states not counted as finished.
         */
        fun isFinished(): Boolean = this == SUCCEEDED || this == FAILED || this == CANCELLED
    }

}
