/*
 * Room-style data access for the taskidinfo table, using one shared database. It writes a row
 * through the insertion adapter inside its own transaction, and it reads back the task_id stored
 * for a given task_spec_id.
 */
package app.taskmanager.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.task.state.TaskIdInfo;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

import java.util.Collections;
import java.util.List;

public final class TaskIdInfoDaoImpl implements TaskWriteDao {
  public final RoomDatabase db;

  public final TaskIdInfoInsertionAdapter insertionAdapter;

  public TaskIdInfoDaoImpl(TaskDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new TaskIdInfoInsertionAdapter(__db);
  }

  @Override
  public final void insertTemplate(TaskIdInfo taskIdInfo) {
    // Throws if a suspending transaction is open on this database, so this blocking call never
    // runs partly inside one.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      insertionAdapter.insert(taskIdInfo);
      // Success is marked only after the insert returns; if insert throws, the endTransaction in
      // finally rolls the write back.
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public final String getTemplateJson(String taskSpecId) {
    // Without an ORDER BY, which matching row LIMIT 1 keeps is not fixed when several rows share
    // the task_spec_id.
    final String sql = "SELECT task_id FROM taskidinfo WHERE task_spec_id=? LIMIT 1";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    int __argIndex = 1;
    // A null id is bound as NULL, and in SQL "task_spec_id = NULL" never matches, so the lookup
    // then returns null.
    if (taskSpecId == null) {
      statement.bindNull(__argIndex);
    } else {
      statement.bindString(__argIndex, taskSpecId);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, statement, false, null);
    try {
      final String _result;
      // Null is returned both when no row matches and when the stored task_id is NULL, so callers
      // cannot tell these apart.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even on failure; the statement must not be
      // reused after release.
      _cursor.close();
      statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
