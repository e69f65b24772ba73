/*
 * Describes the state of work: two singleton states, or a FailureState whose toString shows its
 * throwable's message.
 */
package app.tasks2

abstract class WorkState
{
    object SuccessState : WorkState() {override fun toString() : String {return "SUCCESS"}}
    object InProgressState : WorkState() {override fun toString() : String {return "IN_PROGRESS"}}
    class FailureState(val throwable: Throwable) : WorkState() {
        override fun  toString() : String {
            return "FAILURE (${throwable.message})"
        }
    }
}
