/*
 * An abstract base that joins k2_2 with the coroutine Delay interface. invokeOnTimeout passes
 * straight through to the default Delay implementation, with no handler-specific scheduling.
 */
package app.dispatch

import cs.k2_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi

@OptIn(InternalCoroutinesApi::class)
abstract class HandlerDispatcherBase : k2_2(), Delay {

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        return super.invokeOnTimeout(timeMillis, block, context)
    }
}
