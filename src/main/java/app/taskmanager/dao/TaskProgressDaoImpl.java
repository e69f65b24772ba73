/*
 * Writes to the TaskProgress table: it upserts one row through the insertion adapter, deletes the
 * rows for one task_spec_id, or clears the table. Each write runs in its own transaction. The
 * shared statements are acquired before that transaction and released in finally after it ends, so
 * they are handed back even when a write fails.
 */
package app.taskmanager.dao;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.task.state.TaskProgress;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

import java.util.Collections;
import java.util.List;

public final class TaskProgressDaoImpl implements TaskSearchDao {
  public final RoomDatabase db;

  /**
   * Uses INSERT OR REPLACE, so inserting an existing key overwrites the stored progress.
   */
  public final TaskProgressInsertionAdapter insertionAdapter;

  public final TaskProgressDeleteStatement deleteStatement;

  public final TaskProgressClearStatement clearStatement;

  public TaskProgressDaoImpl(TaskDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new TaskProgressInsertionAdapter(__db);
    this.deleteStatement = new TaskProgressDeleteStatement(__db);
    this.clearStatement = new TaskProgressClearStatement(__db);
  }

  @Override
  public final void insertDraft(TaskProgress taskProgress) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // If insert throws, success is never marked and endTransaction rolls the write back.
      insertionAdapter.insert(taskProgress);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public final void delete(String taskSpecId) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL, which matches no row, so nothing is deleted.
    if (taskSpecId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskSpecId);
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      // Released after endTransaction so the shared statement returns to its pool even when the
      // delete throws.
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public final void clearDrafts() {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    this.db.beginTransaction();
    try {
      // Removes all rows at once; the transaction makes the delete all or nothing.
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  /**
   * Returns an empty list, so no type converter classes are listed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
