package taskmanager

/**
 * A listener for finished work, implemented by the [Processor].
 */
interface ExecutionListener {
    /**
     * Called when the [TaskSpec] has finished execution.
     *
     * @param taskSpecId The [TaskSpec] identifier that has been executed.
     */
    fun onExecuted(taskSpecId: String)
}
