package executor

import java.util.concurrent.Executor

/**
 * The executors of the task manager: [execute] runs work in the background, [dispatch] posts to the
 * main thread, [getExecutor] is the background executor itself.
 */
interface TaskExecutor {
    fun execute(runnable: Runnable)

    fun dispatch(runnable: Runnable)

    fun getExecutor(): Executor
}
