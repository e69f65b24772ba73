/*
 * Runs a task and completes its future with the result or with any thrown error.
 */
package app.tasks2

import com.zalrolix.taskmanager.CoroutineTasker

suspend fun CoroutineTasker.startTask()
{
    try
    {
        val result = runTask() as TaskWorker.Result
        future.set(result)
    }
    catch (throwable: Throwable)
    {
        future.setException(throwable)
    }
}
