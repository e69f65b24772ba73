/*
 * Base class for background work that is started once and can be stopped. startWork returns a
 * future that the subclass completes with a Result. That Result is a Success or Failure carrying
 * WorkData output, which defaults to WorkData.EMPTY.
 */
package app.tasks2

import android.content.Context
import com.google.common.util.concurrent.SettableFuture
import com.zalrolix.taskmanager.TaskerParameters

/**
 * Subclasses report completion by completing the returned future; stopped starts false and onStopped
 * does nothing unless overridden.
 */
abstract class TaskWorker(val appContext: Context, val taskerParameters: com.zalrolix.taskmanager.TaskerParameters) {
    /**
     * Public and writable, so running work can check it to see that stop() was called.
     */
    var stopped = false
    abstract fun startWork(): SettableFuture<TaskWorker.Result>
    open fun onStopped() {  }

    /**
     * Marks the worker stopped and lets it stop its work.
     */
    fun stop() {
        // Set before onStopped runs, so an override already sees stopped as true.
        stopped = true
        onStopped()
    }

    abstract class Result {
        data class Success(val outputData: WorkData) : Result() {
            constructor() : this(WorkData.EMPTY)// default all
        }

        data class Failure(val outputData: WorkData) : Result() {
            constructor() : this(WorkData.EMPTY)// default all
        }


        class ResultFactory {
            fun success(outputData : WorkData = WorkData.EMPTY) : Result.Success {
                return Success(outputData)
            }

            fun failure(outputData : WorkData = WorkData.EMPTY) : Result.Failure {
                return Failure(outputData)
            }
        }

        companion object {
            /**
             * Every companion shortcut goes through this one shared factory. There is no shortcut
             * for a Failure with data, so use factory.failure(data) or the Failure constructor.
             */
            val factory = ResultFactory()

            @JvmStatic
            fun success() : Result.Success {
                return factory.success()
            }
            @JvmStatic
            fun success(outputData: WorkData) : Result.Success {
                return factory.success(outputData)
            }

            @JvmStatic
            fun failure() : Result.Failure {
                return factory.failure()
            }

        }
    }
}
