package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

/**
 * Shared statement that sets update_at (position 1) of the TaskSpec row with the given id (position 2).
 */
public final class ProgressUpdateAdapter extends SharedSQLiteStatement {
  public ProgressUpdateAdapter(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE taskspec SET update_at=? WHERE id=?";
  }
}
