/*
 * Orders task specs by creation time, newest first, through swapped arguments.
 */
package app.task.store

import app.task.state.TaskSpec

class RunTimeComparator<T> : Comparator<TaskSpec> {
    override fun compare(t: TaskSpec, t1: TaskSpec): Int {
        return compareValues(t1.createAt, t.createAt)
    }

}
