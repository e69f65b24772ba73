/*
 * Creates named threads for the task pools, using the daemon flag for both the daemon status and
 * the name prefix.
 */
package app.tasks2

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * A [ThreadFactory] that increments the thread name.
 */
 class TaskThreadFactory(private val daemon: Boolean) : ThreadFactory {
    /**
     * Each factory counts on its own, starting at 1, and the atomic increment gives distinct
     * numbers under concurrent calls.
     */
    private val threadCounter = AtomicInteger(0)
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, (if (daemon) "TM.task-" else "TM.tasker-") + threadCounter.incrementAndGet()).apply { isDaemon = daemon }
    }
}
