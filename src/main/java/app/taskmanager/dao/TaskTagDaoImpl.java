/*
 * Works on the TaskTag table. It inserts one tag row inside its own transaction, and it reads back
 * the distinct tag values stored for a given task_spec_id.
 */
package app.taskmanager.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.task.state.TaskTag;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TaskTagDaoImpl implements TaskStatusDao {
  public final RoomDatabase db;

  public final TaskTagInsertionAdapter insertionAdapter;

  public TaskTagDaoImpl(TaskDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new TaskTagInsertionAdapter(__db);
  }

  @Override
  public final void insertAsset(TaskTag taskTag) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // If insert throws, success is never marked, so endTransaction rolls the write back.
      insertionAdapter.insert(taskTag);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public final List<String> getAssetPaths(String taskSpecId) {
    // DISTINCT returns each tag value once, even when it was stored more than once. Without an
    // ORDER BY, the order of the tags is not fixed.
    final String sql = "SELECT DISTINCT tag FROM tasktag WHERE task_spec_id=?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    int __argIndex = 1;
    // A null id is bound as NULL, which matches no row, so an empty list comes back.
    if (taskSpecId == null) {
      statement.bindNull(__argIndex);
    } else {
      statement.bindString(__argIndex, taskSpecId);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, statement, false, null);
    try {
      // Sized to the number of rows; the list is empty rather than null when nothing matches.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // A stored NULL tag is kept as a null element rather than skipped.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releases the pooled statement even on failure; it must not be used after this.
      statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
