package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

/**
 * Shared statement that sets start_at (position 1) of the TaskSpec row with the given id (position 2).
 */
public final class StartAtUpdateAdapter extends SharedSQLiteStatement {
  public StartAtUpdateAdapter(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE taskspec SET start_at=? WHERE id=?";
  }
}
