package tasks

import android.content.Context
import app.tasks2.WorkData
import java.util.UUID

/**
 * What a running task sees of its progress updater: it reports the progress data of task [id].
 */
interface ProgressReporter {
    fun updateProgress(context: Context, id: UUID, data: WorkData)
}
