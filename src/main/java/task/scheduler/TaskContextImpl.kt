/*
 * Task context holding a mode, where finishing a task does nothing.
 */
package task.scheduler

class TaskContextImpl(override val mode: Int) : TaskContext {
    override fun onFinished() {}
}
