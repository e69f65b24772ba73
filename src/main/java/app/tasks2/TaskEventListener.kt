/*
 * Defines callbacks for task status changes, each keyed by a UUID and a task id. Every callback
 * has an empty body, so subclasses override only the events they need. A Factory supplies listener
 * instances, and NO_OP is a listener that ignores everything.
 */
package app.tasks2

import java.util.UUID

/**
 * Receives updates about Task status changes.
 */
abstract class TaskEventListener {
    /**
     * A fun interface, so a lambda can serve as a factory, as asFactory does.
     */
    fun interface Factory {
        fun getListener(): TaskEventListener
    }


    open fun onStarted(id: UUID, taskId: String) {}
    open fun onStopped(id: UUID, taskId: String) {}
    open fun onSucceeded(id: UUID, taskId:String,  outputData: WorkData) {}
    open fun onFailed(id: UUID, taskId: String) {}
    open fun onCancelled(id: UUID, taskId: String) {}
    open fun onRetried(id: UUID, taskId: String) {}
    open fun onProgressUpdated(id: UUID, taskId: String, outputData: WorkData) {}

    companion object {
        val NO_OP: TaskEventListener = object : TaskEventListener() {}
    }
}
