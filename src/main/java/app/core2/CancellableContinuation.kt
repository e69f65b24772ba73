/*
 * Resumes the wrapped continuation with a result recovered from a completion state, either by
 * calling it directly or by going through the intercepted continuation with cancellation support.
 */
package app.core2

import cs.recoverResult
import mr.intercepted
import kotlin.coroutines.CoroutineContext

internal open class CancellableContinuation<T>(
    @JvmField val continuation: lr.d_2<T>,
    context: CoroutineContext
) : cs.a_2<T>(context, true), nr.e {
    final override val callerFrame: nr.e? get() = continuation as? nr.e
    override fun T(state: Any?) {
        continuation.resumeWith(recoverResult(state, continuation))
    }

    final override fun D(): Boolean = true

    /**
     * Unlike T, this path resumes through the intercepted continuation instead of calling
     * resumeWith on the continuation itself.
     */
    override fun b(state: Any?) {
        DynamicLayoutConsumer.resumeCancellableWith(
            this.continuation.intercepted(),
            recoverResult(state, continuation)
        )
    }
}
