/*
 * Wraps a plain Runnable as a scheduler task and tells its context when the run ends.
 */
package task.scheduler

import coroutines.DebugStringHelper

class RunnableTask(
        @JvmField
        val runnable: Runnable,
        submissionTime: Long,
        taskContext: TaskContext
) : ScheduledTask(submissionTime, taskContext) {
    override fun run() {
        try {
            runnable.run()
        } finally {
            // Because this is in finally, onFinished runs even when the runnable throws.
            taskContext.onFinished()
        }
    }

    override fun toString(): String = "Task[${DebugStringHelper.getClassSimpleName(runnable)}@${DebugStringHelper.getHexAddress(runnable)}, " +
            "$submissionTime, $taskContext]"
}
