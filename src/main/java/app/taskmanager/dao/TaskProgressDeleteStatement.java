/*
 * Compiled statement that deletes the taskprogress rows whose task_spec_id equals the single
 * parameter, which the caller binds at index 1.
 */
package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

public final class TaskProgressDeleteStatement extends SharedSQLiteStatement {
  public TaskProgressDeleteStatement(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE from taskprogress where task_spec_id=?";
  }
}
