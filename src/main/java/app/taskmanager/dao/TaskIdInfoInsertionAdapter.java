/*
 * Binds a TaskIdInfo's fields to the insert statement in the order its columns are listed: task_id
 * at position 1 and task_spec_id at position 2.
 */
package app.taskmanager.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.task.state.TaskIdInfo;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

public final class TaskIdInfoInsertionAdapter extends EntityInsertionAdapter<TaskIdInfo> {
  public TaskIdInfoInsertionAdapter(TaskDatabase __db) {
    super(__db);
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, TaskIdInfo value) {
    if (value.taskId == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.taskId);
    }
    if (value.taskSpecId == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.taskSpecId);
    }
  }

  @Override
  public final String createQuery() {
    // OR IGNORE skips a row that would break a unique or primary key constraint and keeps the
    // existing row, with no error.
    return "INSERT OR IGNORE INTO `TaskIdInfo` (`task_id`,`task_spec_id`) VALUES (?,?)";
  }
}
