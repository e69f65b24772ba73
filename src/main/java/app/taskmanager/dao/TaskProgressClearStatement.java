/*
 * Compiled statement that deletes every row of taskprogress, handed out and taken back through the
 * shared acquire and release calls.
 */
package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

public final class TaskProgressClearStatement extends SharedSQLiteStatement {
  public TaskProgressClearStatement(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM taskprogress";
  }
}
