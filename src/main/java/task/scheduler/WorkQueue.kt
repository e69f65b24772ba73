package task.scheduler

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Queue of tasks: a ring buffer of 128 slots plus a slot for the last scheduled task.
 * Other queues may steal blocking tasks from it.
 */
class WorkQueue {
    @Volatile
    private var lastScheduledTask: Any? = null
    @JvmField
    val buffer = AtomicReferenceArray<ScheduledTask?>(128)

    @Volatile
    private var producerIndex = 0
    @Volatile
    private var consumerIndex = 0
    @Volatile
    private var blockingTasksInBuffer = 0

    /**
     * Adds [task] to the buffer if [fair], else puts it in the last scheduled slot
     * and moves the task that was there to the buffer.
     * Returns the task that did not fit into the buffer, or null.
     */
    fun add(task: ScheduledTask, fair: Boolean = false): ScheduledTask? {
        // A fair task skips the last-scheduled slot and queues behind tasks already in the buffer.
        if (fair) return offerTask(task)
        // The swap is atomic. The displaced task goes to the buffer, and null is returned when the
        // slot was empty.
        return (lastScheduledTaskUpdater.getAndSet(this, task) as ScheduledTask?)?.let { offerTask(it) }
    }

    /**
     * Adds task to the buffer and returns null,
     * or returns the task back if the buffer is full
     */
    fun offerTask(task: ScheduledTask): ScheduledTask? {
        // Mode 1 marks a blocking task
        if (task.taskContext.mode == 1) blockingTasksInBufferUpdater.incrementAndGet(this)
        // At most 127 tasks fit. With producerIndex 200 and consumerIndex 73 the buffer counts as
        // full.
        if (producerIndex - consumerIndex == 127) return task // Buffer is full
        // Indexes only grow, and the low seven bits pick the slot, so index 200 maps to slot 72.
        val i = producerIndex and 0x7f
        // A poller advances consumerIndex before nulling the slot, so the slot can still hold a
        // task that was already taken.
        while (buffer[i] != null) {
            Thread.yield() // Wait until a consumer clears the slot
        }
        // The slot is filled before producerIndex advances, so a poller that sees the new index
        // finds the task.
        buffer.lazySet(i, task)
        producerIndexUpdater.incrementAndGet(this)
        return null
    }

    fun size(): Int {
        val lastTask = lastScheduledTask
        // lastScheduledTask is read once, so the count uses a single snapshot of it.
        return producerIndex - consumerIndex + (if (lastTask != null) 1 else 0)
    }

    fun pollTask(): ScheduledTask? {
        while (true) {
            val head = consumerIndex
            val tail = producerIndex
            if (head - tail == 0) return null
            val index = head and 0x7f
            // Winning the CAS claims this index. A losing thread rereads both indexes.
            if (!consumerIndexUpdater.compareAndSet(this, head, head + 1)) continue
            // A stealer may have nulled this slot without moving consumerIndex, and then the
            // claimed index is skipped.
            val task = buffer.getAndSet(index, null) ?: continue
            if (task.taskContext.mode == 1) blockingTasksInBufferUpdater.decrementAndGet(this)
            return task
        }
    }

    /**
     * Tries stealing a blocking task from [victim] into this queue.
     * Returns -1 if a task has been stolen, -2 if there was nothing to steal,
     * or the time in nanoseconds to wait before the last scheduled task of [victim] may be stolen.
     */
    fun trySteal(victim: WorkQueue): Long {
        // The scan runs from the victim's consumerIndex up to its producerIndex as read on entry.
        var size = victim.consumerIndex
        val start = victim.producerIndex
        val buffer = victim.buffer

        while (true) {
            if (size - start == 0) {
                return tryStealLastScheduled(victim, blockingOnly = true)
            }

            val index = size and 0x7f
            // No blocking tasks left in the buffer
            if (victim.blockingTasksInBuffer == 0) return tryStealLastScheduled(victim, blockingOnly = true)
            val value = buffer[index]
            if (value != null && value.taskContext.mode == 1) {
                // Take the task out of its slot unless another thread got it first
                if (buffer.compareAndSet(index, value, null)) {
                    blockingTasksInBufferUpdater.decrementAndGet(victim)
                    // The stolen task enters this queue through the last-scheduled slot, which
                    // moves any task already there into the buffer.
                    add(value)
                    return -1L // Stolen
                }
            }
            ++size
        }
    }

    /**
     * Tries stealing the last scheduled task of [victim], [blockingOnly] if only blocking are allowed to be stolen
     *
     * Returns -2 if there is no last task, or if [blockingOnly] is `true` and the last task isn't blocking
     * Returns -1 if the task is stolen and added to this queue
     * Returns non-negative value indicating the minimal time we need to wait for a task's stealing
     */
    fun tryStealLastScheduled(
            victim: WorkQueue,
            blockingOnly: Boolean,
    ): Long {
        while (true) {
            val lastScheduled = victim.lastScheduledTask as ScheduledTask?
                    ?: return -2L
            /* We're trying to steal only blocking task and can't */
            if (blockingOnly && lastScheduled.taskContext.mode != 1) return -2L

            val time = System.nanoTime() - lastScheduled.submissionTime
            // The task is too recent to steal, so this returns the remaining wait, the resolution
            // minus the task's age.
            if (time < STEALING_TIME_RESOLUTION_NS) return STEALING_TIME_RESOLUTION_NS - time
            // This fails if the victim's slot changed in the meantime, and the loop then rereads
            // it.
            if (lastScheduledTaskUpdater.compareAndSet(victim, lastScheduled, null)) {
                add(lastScheduled)
                return -1L
            }
        }
    }

    companion object {
        @JvmField
        val lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(
                WorkQueue::class.java,
                Any::class.java,
                "lastScheduledTask"
        )
        @JvmField
        val producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(
                WorkQueue::class.java,
                "producerIndex"
        )
        @JvmField
        val consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(
                WorkQueue::class.java,
                "consumerIndex"
        )
        @JvmField
        val blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(
                WorkQueue::class.java,
                "blockingTasksInBuffer"
        )
    }
}
