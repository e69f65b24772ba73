/*
 * Loads the list of TaskInfoPojo for a fixed query, run by Room's LiveData each time a watched
 * table changes. It repeats the two-pass mapping of TaskInfoDaoImpl.queryTaskInfoList: it collects
 * ids, fills the related maps with the dao's load methods, then rewinds and builds the pojos. The
 * dao supplies both the database and those loaders.
 */
package app.taskmanager.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.task.state.TaskSpec.TaskInfoPojo;
import app.tasks2.TaskInfo.TaskState;
import app.tasks2.WorkData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TaskInfoQueryCallable implements Callable<List<TaskInfoPojo>> {
  /**
   * The same query object runs on every call, so its SQL and arguments must stay unchanged for the
   * life of the LiveData.
   */
  public final SupportSQLiteQuery _statement;
  public final TaskInfoDaoImpl dao;

  public TaskInfoQueryCallable(TaskInfoDaoImpl __dao, SimpleSQLiteQuery statement) {
    this.dao = __dao;
    this._statement = statement;
  }

  @Override
  public final List<TaskInfoPojo> call() throws Exception {
    // Unlike the dao's blocking method, this makes no check for a suspending transaction, as it
    // runs on Room's query executor.
    final Cursor __cursor = DBUtil.query(dao.db, this._statement, true, null);
    try {
      // A column the query did not select gives -1, but the id is read without that check, so the
      // query must select id.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(__cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndex(__cursor, "state");
      final int _cursorIndexOfInput = CursorUtil.getColumnIndex(__cursor, "input");
      final int _cursorIndexOfOutput = CursorUtil.getColumnIndex(__cursor, "output");
      final int _cursorIndexOfIsRetry = CursorUtil.getColumnIndex(__cursor, "is_retry");
      final int _cursorIndexOfIsManualRetry = CursorUtil.getColumnIndex(__cursor, "is_manual_retry");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndex(__cursor, "category");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndex(__cursor, "create_at");
      final ArrayMap<String, ArrayList<String>> _collectionTags =
          new ArrayMap<String, ArrayList<String>>();
      final ArrayMap<String, WorkData> _collectionProgress = new ArrayMap<String, WorkData>();
      final ArrayMap<String, String> _collectionTaskIds = new ArrayMap<String, String>();
      // The first pass registers every id once in each map; duplicate ids reuse the existing
      // entry.
      while (__cursor.moveToNext()) {
        final String _key;
        _key = __cursor.getString(_cursorIndexOfId);
        ArrayList<String> _tmpTagsCollection = _collectionTags.getOrDefault(_key, null);
        if (_tmpTagsCollection == null) {
          _tmpTagsCollection = new ArrayList<String>();
          _collectionTags.put(_key, _tmpTagsCollection);
        }
        final String _key_1;
        _key_1 = __cursor.getString(_cursorIndexOfId);
        _collectionProgress.put(_key_1, null);
        final String _key_2;
        _key_2 = __cursor.getString(_cursorIndexOfId);
        _collectionTaskIds.put(_key_2, null);
      }
      // Rewinds so the build loop below visits every row from the start.
      __cursor.moveToPosition(-1);
      // These fill the maps in place and must run before the build loop reads them.
      dao.loadTags(_collectionTags);
      dao.loadProgress(_collectionProgress);
      dao.loadTaskIds(_collectionTaskIds);
      // Sized to the row count, because each row produces one pojo.
      final List<TaskInfoPojo> _result = new ArrayList<TaskInfoPojo>(__cursor.getCount());
      while(__cursor.moveToNext()) {
        final TaskInfoPojo _item;
        final String _tmpId;
        if (_cursorIndexOfId == -1 || __cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = __cursor.getString(_cursorIndexOfId);
        }
        final TaskState _tmpState;
        if (_cursorIndexOfState == -1) {
          _tmpState = null;
        } else {
          // Converts the stored integer to a TaskState without checking for NULL first.
          _tmpState = TaskStateConverters.intToState(__cursor.getInt(_cursorIndexOfState));
        }
        final WorkData _tmpInput;
        if (_cursorIndexOfInput == -1) {
          _tmpInput = null;
        } else {
          final byte[] _tmp;
          if (__cursor.isNull(_cursorIndexOfInput)) {
            _tmp = null;
          } else {
            _tmp = __cursor.getBlob(_cursorIndexOfInput);
          }
          // A NULL input blob reaches WorkData as a null array.
          _tmpInput = WorkData.fromByteArray(_tmp);
        }
        final WorkData _tmpOutput;
        if (_cursorIndexOfOutput == -1) {
          _tmpOutput = null;
        } else {
          final byte[] _tmp_1;
          if (__cursor.isNull(_cursorIndexOfOutput)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = __cursor.getBlob(_cursorIndexOfOutput);
          }
          _tmpOutput = WorkData.fromByteArray(_tmp_1);
        }
        final boolean _tmpIsRetry;
        if (_cursorIndexOfIsRetry == -1) {
          _tmpIsRetry = false;
        } else {
          final int _tmp_2;
          _tmp_2 = __cursor.getInt(_cursorIndexOfIsRetry);
          // Any nonzero integer counts as true.
          _tmpIsRetry = _tmp_2 != 0;
        }
        final boolean _tmpIsManualRetry;
        if (_cursorIndexOfIsManualRetry == -1) {
          _tmpIsManualRetry = false;
        } else {
          final int _tmp_3;
          _tmp_3 = __cursor.getInt(_cursorIndexOfIsManualRetry);
          _tmpIsManualRetry = _tmp_3 != 0;
        }
        final String _tmpCategory;
        if (_cursorIndexOfCategory == -1 || __cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = __cursor.getString(_cursorIndexOfCategory);
        }
        final long _tmpCreateAt;
        if (_cursorIndexOfCreateAt == -1) {
          _tmpCreateAt = 0;
        } else {
          // A query without create_at gives 0.
          _tmpCreateAt = __cursor.getLong(_cursorIndexOfCreateAt);
        }
        ArrayList<String> _tmpTagsInternal_1 = null;
        final String _tmpKey;
        _tmpKey = __cursor.getString(_cursorIndexOfId);
        // Falls back to an empty list, so the pojo's tags are never null.
        _tmpTagsInternal_1 = _collectionTags.getOrDefault(_tmpKey, null);
        if (_tmpTagsInternal_1 == null) {
          _tmpTagsInternal_1 = new ArrayList<String>();
        }
        WorkData _tmpProgressInternal = null;
        final String _tmpKey_1;
        _tmpKey_1 = __cursor.getString(_cursorIndexOfId);
        // Null when no TaskProgress row matched this id.
        _tmpProgressInternal = _collectionProgress.getOrDefault(_tmpKey_1, null);
        String _tmpTaskIdInternal = null;
        final String _tmpKey_2;
        _tmpKey_2 = __cursor.getString(_cursorIndexOfId);
        // Null when no TaskIdInfo row matched, or when the stored task_id was NULL.
        _tmpTaskIdInternal = _collectionTaskIds.getOrDefault(_tmpKey_2, null);
        _item = new TaskInfoPojo(_tmpId,_tmpState,_tmpInput,_tmpOutput,_tmpIsRetry,_tmpIsManualRetry,_tmpCategory,_tmpCreateAt,_tmpTagsInternal_1,_tmpProgressInternal,_tmpTaskIdInternal);
        _result.add(_item);
      }
      return _result;
    } finally {
      __cursor.close();
    }
  }
}
