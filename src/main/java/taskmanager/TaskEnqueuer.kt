/*
 * Declares the enqueue entry point and its default implementation. Each ENQUEUED spec is passed to
 * the Processor's startWork through the manager's executor. When the template store holds JSON for
 * that spec and a delegate is registered under its id, the delegate's onCancelled receives that
 * JSON.
 */
package taskmanager

import storage.TemplateDao
import executor.TaskExecutor
import app.task.state.TaskSpec
import app.tasks2.TaskEventListener
import app.tasks2.TaskInfo
import java.util.UUID

/**
 * Interface for enqueing new tasks.
 */
interface TaskEnqueuer {

    /**
     * @param taskSpecs One or more [TaskSpec].
     */
    fun enqueue(vararg taskSpecs: TaskSpec)

    class DefaultTaskEnqueuer(val taskManager : TaskManagerImpl) : TaskEnqueuer {
        // Obtained once at construction, so the manager's datastore must already be assigned when
        // this enqueuer is built.
        val taskStore : TemplateDao = taskManager.datastore.templateDao()

        override fun enqueue(vararg taskSpecs: TaskSpec) {
            for (workSpec in taskSpecs) {
                // Specs in any other state are skipped without notice.
                if (workSpec.state == TaskInfo.TaskState.ENQUEUED) {
                    val spec : TaskSpec = workSpec
                    val executor : TaskExecutor = taskManager.taskExecutor
                    // startWork runs later on the executor, so it may run after the delegate
                    // callback below.
                    executor.execute(Runnable { taskManager.processor.startWork(spec.id) })
                    // Throws IllegalArgumentException if the spec id is not in UUID form;
                    // startWork has already been scheduled by then.
                    val taskId : UUID = UUID.fromString(workSpec.id)
                    val taskSpecJson : String? = taskStore.getTemplateJson(workSpec.id)
                    if (taskSpecJson != null) {
                        val delegate = taskManager.getDelegate(taskId)
                        if (delegate != null) {
                            val eventListener: TaskEventListener = delegate
                            eventListener.onCancelled(taskId, taskSpecJson)
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE : Int = 0
    }
}
