/*
 * Starts a task by id with input data and returns its pending result future.
 */
package app.tasks2

import android.content.Context
import com.google.common.util.concurrent.SettableFuture
import java.util.UUID

interface TaskFactory {
    fun launch(context: Context, id: UUID, data: WorkData) : SettableFuture<TaskWorker.Result>
}
