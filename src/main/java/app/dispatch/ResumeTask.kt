/*
 * A Runnable that resumes the stored continuation with Unit directly on the current thread,
 * calling resumeUndispatched with the context dispatcher.
 */
package app.dispatch

import kotlinx.coroutines.CancellableContinuation

class ResumeTask(
    val dispatcher: CancellableContinuation<Unit>,
    val context: HandlerDispatcher
) : Runnable {

    override fun run() {
        with(dispatcher) { this@ResumeTask.context.resumeUndispatched(Unit) }
    }
}
