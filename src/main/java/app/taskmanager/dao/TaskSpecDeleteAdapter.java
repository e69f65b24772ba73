package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

/**
 * Shared statement that marks the TaskSpec row with the given id as a retry.
 */
public final class TaskSpecDeleteAdapter extends SharedSQLiteStatement {
  public TaskSpecDeleteAdapter(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE taskspec SET is_retry=1 WHERE id=?";
  }
}
