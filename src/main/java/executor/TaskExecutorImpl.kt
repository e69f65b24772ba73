package executor

import android.os.Handler
import android.os.Looper
import java.util.ArrayDeque
import java.util.concurrent.Executor

/**
 * The task manager's executors: [execute] runs work one at a time, in order, on the background
 * executor; [dispatch] posts to the main thread.
 */
class TaskExecutorImpl(val backgroundExecutor: Executor) : TaskExecutor {
    private val serialExecutor = SerialExecutor(backgroundExecutor)
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    override fun execute(runnable: Runnable) {
        serialExecutor.execute(runnable)
    }

    override fun dispatch(runnable: Runnable) {
        mainThreadHandler.post(runnable)
    }

    override fun getExecutor(): Executor = backgroundExecutor

    fun serialExecutor(): Executor = serialExecutor

    /**
     * Runs the queued runnables one after another on the given executor.
     */
    class SerialExecutor(private val executor: Executor) : Executor {
        private val tasks = ArrayDeque<Runnable>()
        private var active: Runnable? = null

        @Synchronized
        override fun execute(command: Runnable) {
            tasks.offer(Runnable {
                try {
                    command.run()
                } finally {
                    scheduleNext()
                }
            })
            if (active == null) {
                scheduleNext()
            }
        }

        @Synchronized
        private fun scheduleNext() {
            active = tasks.poll()
            active?.let { executor.execute(it) }
        }
    }
}
