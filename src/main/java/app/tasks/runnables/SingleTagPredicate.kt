/*
 * Predicate that matches a work request whose workSpecId equals the given tag.
 */
package app.tasks.runnables

import app.tasks2.WorkRequest

class SingleTagPredicate(private val tag: String) : Function1<WorkRequest, Boolean> {
    override fun invoke(p1: WorkRequest): Boolean {
        return (p1.workSpecId == tag)
    }
}
