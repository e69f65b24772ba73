/*
 * Binds a TaskTag to the insert statement in the order its columns are listed: the tag at position
 * 1 and task_spec_id at position 2.
 */
package app.taskmanager.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.task.state.TaskTag;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

public final class TaskTagInsertionAdapter extends EntityInsertionAdapter<TaskTag> {
  public TaskTagInsertionAdapter(TaskDatabase __db) {
    super(__db);
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, TaskTag value) {
    if (value.tag == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.tag);
    }
    if (value.taskSpecId == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.taskSpecId);
    }
  }

  @Override
  public final String createQuery() {
    // OR IGNORE silently skips a row that would break a unique or primary key constraint, so an
    // existing tag row is kept as it is.
    return "INSERT OR IGNORE INTO `TaskTag` (`tag`,`task_spec_id`) VALUES (?,?)";
  }
}
