/*
 * Compiled statement that deletes taskspec rows matching the id bound at index 1; the caller binds
 * the id after acquire.
 */
package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

public final class TaskSpecDeleteStatement extends SharedSQLiteStatement {
  public TaskSpecDeleteStatement(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM taskspec WHERE id = ?";
  }
}
