/*
 * Binds a TaskProgress to the upsert statement: the task_spec_id goes to position 1 and the
 * serialized progress to position 2, matching the column order in createQuery.
 */
package app.taskmanager.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.tasks2.WorkData;
import app.task.state.TaskProgress;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

public final class TaskProgressInsertionAdapter extends EntityInsertionAdapter<TaskProgress> {
  public TaskProgressInsertionAdapter(TaskDatabase __db) {
    super(__db);
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, TaskProgress value) {
    if (value.taskSpecId == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.taskSpecId);
    }
    // The progress is turned into bytes first; a null result is stored as SQL NULL rather than as
    // an empty blob.
    final byte[] _tmp = WorkData.toByteArrayInternal(value.progress);
    if (_tmp == null) {
      statement.bindNull(2);
    } else {
      statement.bindBlob(2, _tmp);
    }
  }

  @Override
  public final String createQuery() {
    // OR REPLACE deletes a row that clashes on a unique or primary key and inserts the new one, so
    // saving the same key again overwrites it.
    return "INSERT OR REPLACE INTO `TaskProgress` (`task_spec_id`,`progress`) VALUES (?,?)";
  }
}
