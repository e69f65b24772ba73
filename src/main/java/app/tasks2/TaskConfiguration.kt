/*
 * Holds the settings a TaskManager is initialized with, each with a default. The two executors
 * default to separate fixed thread pools built through TaskThreadFactory, one with daemon threads
 * and one without. The listener factory defaults to one that hands out the no-op listener.
 */
package app.tasks2

import java.util.concurrent.Executor
import java.util.concurrent.Executors

data class TaskConfiguration(
    val executor: Executor = createDefaultExecutor(false),
    val taskExecutor: Executor = createDefaultExecutor(true),
    val taskerFactory: TaskFactory? = null,
    val loggingLevel: Int = 2,
    val maxSchedulerLimit: Int = 5,
    val maxSchedulerLimitStrategy: Any? = null,
    val inMemoryDataStore: Boolean = true,
    val eventListenerFactory: TaskEventListener.Factory = TaskEventListener.NO_OP.asFactory()
) {
    companion object {
        /**
         * The flag reaches TaskThreadFactory, which makes the pool's threads daemon threads by it
         * and picks the thread name prefix.
         */
        private fun createDefaultExecutor(daemon: Boolean): Executor {
            val parallelism = Runtime.getRuntime().availableProcessors()
            // Pool size is one less than the core count, held between 2 and 4: 8 cores give 7,
            // capped to 4; 2 cores give 1, raised to 2.
            val maxThreads = (parallelism - 1).coerceAtMost(4).coerceAtLeast(2)
            return Executors.newFixedThreadPool(maxThreads, TaskThreadFactory(daemon))
        }
    }


    class Builder {
        /**
         * Building this full default configuration runs createDefaultExecutor twice, so each
         * Builder creates two new thread pools.
         */
        private val defaults = TaskConfiguration()
        var executor: Executor
            private set
        var taskExecutor: Executor
            private set
        var taskerFactory: TaskFactory?
            private set
        var loggingLevel: Int
            private set
        var maxSchedulerLimit: Int
            private set
        var inMemoryDataStore: Boolean
            private set
        var eventListenerFactory: TaskEventListener.Factory
            private set


        /**
         * Every field starts from the matching value in the default configuration.
         */
        init {
            executor = defaults.executor
            taskExecutor = defaults.taskExecutor
            taskerFactory = defaults.taskerFactory
            eventListenerFactory = defaults.eventListenerFactory
            loggingLevel = defaults.loggingLevel
            maxSchedulerLimit = defaults.maxSchedulerLimit
            inMemoryDataStore = defaults.inMemoryDataStore
        }
    }
}
