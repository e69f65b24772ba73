package app.taskmanager.dao;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

/**
 * Shared statement that sets the output blob (position 1) of the TaskSpec row with the given id (position 2).
 */
public final class OutputUpdateAdapter extends SharedSQLiteStatement {
  public OutputUpdateAdapter(TaskDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "UPDATE taskspec SET output=? WHERE id=?";
  }
}
