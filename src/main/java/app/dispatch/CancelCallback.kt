/*
 * When invoked, it removes its stored Runnable from the dispatcher's handler queue, ignoring
 * whatever throwable is passed.
 */
package app.dispatch

class CancelCallback(
    val dispatcher: HandlerDispatcher,
    callback: ResumeTask
) : (Throwable?) -> Unit {

    val callback: Runnable = callback

    override fun invoke(e: Throwable?): Unit {
        dispatcher.handler.removeCallbacks(callback)
    }
}
