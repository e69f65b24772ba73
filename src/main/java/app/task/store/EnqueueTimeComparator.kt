/*
 * Orders task specs by priority, highest first, because the arguments are swapped.
 */
package app.task.store

import app.task.state.TaskSpec

class EnqueueTimeComparator<T> : Comparator<TaskSpec> {
    override fun compare(t: TaskSpec, t1: TaskSpec): Int {
        return compareValues(t1.priority, t.priority)
    }
}
