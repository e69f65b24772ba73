package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

/**
 * Shared statement that sets scheduled_at (position 1) of the TaskSpec row with the given id (position 2).
 */
public final class ScheduledAtUpdateAdapter extends SharedSQLiteStatement {
  public ScheduledAtUpdateAdapter(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE taskspec SET scheduled_at=? WHERE id=?";
  }
}
