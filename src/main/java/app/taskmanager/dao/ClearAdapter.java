package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

/**
 * Shared statement that deletes every finished TaskSpec row; their tag, progress and task-id rows
 * go with them (ON DELETE CASCADE).
 */
public final class ClearAdapter extends SharedSQLiteStatement {
  public ClearAdapter(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM taskspec WHERE state IN (2, 3, 4)";
  }
}
