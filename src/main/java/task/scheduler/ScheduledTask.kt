package task.scheduler

/**
 * Task submitted to the scheduler, with its submission time and context.
 */
public abstract class ScheduledTask(
        @JvmField
        public var submissionTime: Long,
        @JvmField
        public var taskContext: TaskContext
): Runnable {
    /**
     * With no arguments, submission time is 0 and the context is NonBlockingContext.
     */
    public constructor() : this(0, NonBlockingContext)
}
