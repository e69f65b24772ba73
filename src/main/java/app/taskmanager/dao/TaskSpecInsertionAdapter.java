/*
 * Writes a TaskSpec as one INSERT OR REPLACE row of sixteen columns: bind fills each placeholder
 * in the column order of createQuery, turning the state into its code, input and output into
 * WorkData bytes and the flags into 1 or 0.
 */
package app.taskmanager.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.task.state.TaskSpec;
import app.tasks2.WorkData;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

/**
 * Writes TaskSpec rows. INSERT OR REPLACE overwrites a stored spec with the same id.
 */
public final class TaskSpecInsertionAdapter extends EntityInsertionAdapter<TaskSpec> {
  public TaskSpecInsertionAdapter(TaskDatabase __db) {
    super(__db);
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, TaskSpec value) {
    // Bind indexes start at 1 and follow the column order in createQuery.
    statement.bindString(1, value.getId());
    statement.bindString(2, value.getTaskerClassName());
    // The state is stored as the code TaskStateConverters gives, which is its enum ordinal.
    statement.bindLong(3, TaskStateConverters.stateToInt(value.getState()));
    // toByteArray throws IllegalStateException for data over 10240 bytes, so an oversized input or
    // output makes the whole insert fail.
    statement.bindBlob(4, WorkData.toByteArray(value.getInput()));
    statement.bindBlob(5, WorkData.toByteArray(value.getOutput()));
    statement.bindLong(6, value.getRunAttemptCount());
    statement.bindLong(7, value.getMaxAttemptCount());
    statement.bindLong(8, value.isRetry() ? 1 : 0);
    statement.bindLong(9, value.isManualRetry() ? 1 : 0);
    statement.bindLong(10, value.getPriority());
    // Category is the one nullable column; a null is bound as SQL NULL rather than passed to
    // bindString.
    if (value.getCategory() == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, value.getCategory());
    }
    statement.bindLong(12, value.getCreateAt());
    // A value of -1 marks a time not reached yet; WorkRequest.Builder gives new specs -1 for
    // scheduled, start and finished.
    statement.bindLong(13, value.getScheduledAt());
    statement.bindLong(14, value.getStartAt());
    statement.bindLong(15, value.getFinishedAt());
    statement.bindLong(16, value.getUpdateAt());
  }

  @Override
  public final String createQuery() {
    return "INSERT OR REPLACE INTO `TaskSpec` (`id`,`tasker_class_name`,`state`,`input`,`output`,`run_attempt_count`,`max_attempt_count`,`is_retry`,`is_manual_retry`,`priority`,`category`,`create_at`,`scheduled_at`,`start_at`,`finished_at`,`update_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }
}
