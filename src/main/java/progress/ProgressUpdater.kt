package progress

import tasks.ProgressReporter

/**
 * Receives the progress that a task reports through its TaskerParameters.
 */
interface ProgressUpdater : ProgressReporter
