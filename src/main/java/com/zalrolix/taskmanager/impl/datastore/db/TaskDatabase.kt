/*
 * Declares a Room database with five DAO accessors and the row age that PruneOnOpenCallback prunes
 * against when the database opens.
 */
package com.zalrolix.taskmanager.impl.datastore.db

import androidx.room.RoomDatabase
import app.taskmanager.dao.TaskEventDao
import app.taskmanager.dao.TaskInfoDao
import app.taskmanager.dao.TaskSearchDao
import app.taskmanager.dao.TaskStatusDao
import app.taskmanager.dao.TaskWriteDao
import java.util.concurrent.TimeUnit

abstract class TaskDatabase : RoomDatabase() {
    abstract fun taskSpecDao(): TaskInfoDao
    abstract fun taskQueueDao(): TaskWriteDao
    abstract fun taskRunDao(): TaskSearchDao
    abstract fun taskStateDao(): TaskEventDao
    abstract fun taskResultDao(): TaskStatusDao

    /**
     * pruneAgeMillis equals 604,800,000 ms and is read each time the database opens.
     */
    companion object {
        // Simple pruning knob:
        // rows in state 2, 3 or 4 older than this get removed at
        // open.
        val pruneAgeMillis: Long = TimeUnit.DAYS.toMillis(7)
    }
}
