package com.zalrolix.taskmanager.impl.datastore.db

import androidx.room.RoomDatabase
import dao.TaskQueueDao
import dao.TaskResultDao
import dao.TaskRunDao
import dao.TaskSpecDao
import dao.TaskStateDao
import java.util.concurrent.TimeUnit

/**
 * Room's generated subclass implements each abstract DAO accessor below.
 */
abstract class TaskDatabase : RoomDatabase() {
    abstract fun taskSpecDao(): TaskSpecDao
    abstract fun taskQueueDao(): TaskQueueDao
    abstract fun taskRunDao(): TaskRunDao
    abstract fun taskStateDao(): TaskStateDao
    abstract fun taskResultDao(): TaskResultDao

    /**
     * Seven days is 604,800,000 ms. PruneOnOpenCallback subtracts this from the current time to
     * get its cutoff.
     */
    companion object {
        // Simple pruning knob:
        // rows in state 2, 3 or 4 older than this get removed at
        // open.
        val pruneAgeMillis: Long = TimeUnit.DAYS.toMillis(7)
    }
}
