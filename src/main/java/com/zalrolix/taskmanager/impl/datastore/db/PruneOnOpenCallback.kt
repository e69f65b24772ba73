/*
 * On every database open, deletes taskspec rows in state 2, 3 or 4 scheduled before the cutoff,
 * inside a transaction.
 */
package com.zalrolix.taskmanager.impl.datastore.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class PruneOnOpenCallback : RoomDatabase.Callback() {
    override fun onOpen(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            // With the 7-day setting, the cutoff is the current time minus 604,800,000 ms.
            val cutoff = System.currentTimeMillis() - TaskDatabase.pruneAgeMillis
            db.execSQL(
                    "DELETE FROM taskspec " +
                    "WHERE state IN (2, 3, 4)" +
                    "AND scheduled_at < " + cutoff
            )
            // Without this mark, endTransaction rolls the delete back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
