package tasks

import com.zalrolix.taskmanager.Tasker

/**
 * Runnable with a case number; case 0 runs a [Tasker]'s work and settles its result future with the
 * result or the exception thrown.
 */
class TaskerRunnable(val target: Any, val caseId: Int) : Runnable {
    override fun run() {
        when (caseId) {
            0 -> {
                val tasker = target as Tasker
                try {
                    tasker.resultFuture.set(tasker.runTask())
                } catch (e: Throwable) {
                    tasker.resultFuture.setException(e)
                }
            }
        }
    }
}
