package task.scheduler

import coroutines.BaseDispatcher
import kotlin.coroutines.CoroutineContext

object SchedulerDispatcher : BaseDispatcher() {
    // Every block runs on the shared scheduler as a blocking task
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // The coroutine context is ignored, so every block takes this same path.
        SchedulerHolder.dispatcher.scheduler.dispatch(block, BlockingContext, false)
    }
}
