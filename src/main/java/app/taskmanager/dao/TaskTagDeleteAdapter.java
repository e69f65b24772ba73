package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

/**
 * Shared statement that counts one more run attempt for the TaskSpec row with the given id.
 */
public final class TaskTagDeleteAdapter extends SharedSQLiteStatement {
  public TaskTagDeleteAdapter(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE taskspec SET run_attempt_count=run_attempt_count+1 WHERE id=?";
  }
}
