/*
 * Loads TaskInfoPojo lists from a caller-built query and attaches the related rows from TaskTag,
 * TaskProgress and TaskIdInfo, matched by task_spec_id against each row's id. queryTaskInfoList
 * reads the main cursor twice. The first pass collects every id as a key in three maps, the three
 * load methods fill those maps with batched IN queries, and the second pass builds one pojo per
 * row from its columns and the maps. The LiveData variant hands the same work to
 * TaskInfoQueryCallable, which reads db and calls the load methods directly, so those members must
 * stay accessible to it.
 */
package app.taskmanager.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;

import app.task.state.TaskSpec.TaskInfoPojo;
import app.tasks2.TaskInfo.TaskState;
import app.tasks2.TaskQuery;
import app.tasks2.WorkData;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class TaskInfoDaoImpl implements TaskInfoDao {
  public final RoomDatabase db;

  public TaskInfoDaoImpl(TaskDatabase __db) {
    this.db = __db;
  }

  @Override
  public final List<TaskInfoPojo> getTaskInfos(TaskQuery query) {
    // Runs on the caller's thread and blocks until every row and its related rows are loaded.
    return queryTaskInfoList(query.toSqlQuery());
  }

  @Override
  public final LiveData<List<TaskInfoPojo>> getTaskInfosLiveData(TaskQuery query) {
    // The query is converted once, and the same SQL is run again on each invalidation.
    return queryTaskInfoLiveData(query.toSqlQuery());
  }

  /**
   * Appends to each key's existing list every tag from TaskTag rows whose task_spec_id equals the
   * key. The lists must already be in the map: keys mapped to null are skipped. Duplicate tags are
   * kept, because the query has no DISTINCT, and keys with no rows keep their list unchanged.
   */
  public final void loadTags(final ArrayMap<String, ArrayList<String>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Load in batches that stay within SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // The sub-maps hold the same list objects as _map, so the recursive calls fill them in place
      // and nothing has to be copied back. For example, with N as the limit and 2N+5 keys, the
      // calls handle N, N and 5 keys.
      ArrayMap<String, ArrayList<String>> _tmpInnerMap = new ArrayMap<String, ArrayList<String>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          loadTags(_tmpInnerMap);
          _tmpIndex = 0;
          _tmpInnerMap = new ArrayMap<String, ArrayList<String>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
        }
      }
      // Handles the final partial batch; without this, the keys left after the last full batch
      // would never be queried.
      if (_tmpIndex > 0) {
        loadTags(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `tag`,`task_spec_id` FROM `TaskTag` WHERE `task_spec_id` IN (");
    final int _inputSize = __mapKeySet.size();
    // Writes one "?" per key, separated by commas, so the number of placeholders matches _argCount
    // and the bind loop below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows the key set's iteration order, which is fine because IN ignores order.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "task_spec_id");
      // If the key column is missing, nothing can be matched, so the lists are left as they are.
      if (_itemKeyIndex == -1) {
        return;
      }
      // The tag is the first selected column, so its index is fixed at 0.
      final int _cursorIndexOfTag = 0;
      while(_cursor.moveToNext()) {
        // Rows whose task_spec_id is not a key, or whose key maps to null, are ignored.
        final ArrayList<String> _tmpRelation = _map.getOrDefault(_cursor.getString(_itemKeyIndex), null);
        if (_tmpRelation != null) {
          final String _item_1;
          if (_cursor.isNull(_cursorIndexOfTag)) {
            _item_1 = null;
          } else {
            _item_1 = _cursor.getString(_cursorIndexOfTag);
          }
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Replaces each key's value with WorkData parsed from the progress blob of a TaskProgress row
   * whose task_spec_id equals the key. Keys with no row keep their existing value, null when
   * called from the query methods. If several rows share a key, the last one read wins.
   */
  public final void loadProgress(final ArrayMap<String, WorkData> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Load in batches that stay within SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, WorkData> _tmpInnerMap = new ArrayMap<String, WorkData>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Only the keys are copied into the batch. Values are replaced rather than changed in
        // place, so the results must be copied back below.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          loadProgress(_tmpInnerMap);
          // Writes each value found in the batch back into _map; a key that found no row goes back
          // as null.
          _map.putAll((java.util.Map) _tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, WorkData>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        loadProgress(_tmpInnerMap);
        _map.putAll((java.util.Map) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `progress`,`task_spec_id` FROM `TaskProgress` WHERE `task_spec_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "task_spec_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfProgress = 0;
      while(_cursor.moveToNext()) {
        // Rows for task_spec_ids that are not keys are skipped, so the map never gains new keys.
        if(_map.containsKey(_cursor.getString(_itemKeyIndex))) {
          final WorkData _item_1;
          final byte[] _tmp;
          if (_cursor.isNull(_cursorIndexOfProgress)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getBlob(_cursorIndexOfProgress);
          }
          // A NULL blob is passed on as a null array, and WorkData decides what that becomes.
          _item_1 = WorkData.fromByteArray(_tmp);
          _map.put(_cursor.getString(_itemKeyIndex), _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Sets each key's value to the task_id of a TaskIdInfo row whose task_spec_id equals the key. It
   * batches and copies back just as loadProgress does; keys with no row keep their existing value,
   * and a NULL task_id is stored as null.
   */
  public final void loadTaskIds(final ArrayMap<String, String> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Load in batches that stay within SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, String> _tmpInnerMap = new ArrayMap<String, String>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Keys are copied with null values, since each match overwrites the entry rather than
        // changing it.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          loadTaskIds(_tmpInnerMap);
          // Copies the resolved task ids back; keys with no match are written back as null.
          _map.putAll((java.util.Map) _tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, String>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        loadTaskIds(_tmpInnerMap);
        _map.putAll((java.util.Map) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `task_id`,`task_spec_id` FROM `TaskIdInfo` WHERE `task_spec_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "task_spec_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfTaskId = 0;
      while(_cursor.moveToNext()) {
        // Only keys that are already present are updated; rows for other task_spec_ids are
        // dropped.
        if(_map.containsKey(_cursor.getString(_itemKeyIndex))) {
          final String _item_1;
          if (_cursor.isNull(_cursorIndexOfTaskId)) {
            _item_1 = null;
          } else {
            _item_1 = _cursor.getString(_cursorIndexOfTaskId);
          }
          // When several rows share a task_spec_id, the last row read decides the value.
          _map.put(_cursor.getString(_itemKeyIndex), _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  @Override
  public final LiveData<List<TaskInfoPojo>> queryTaskInfoLiveData(SimpleSQLiteQuery query) {
    // Room runs the callable again whenever any of these four tables changes while the LiveData is
    // observed, so a change to tags, progress or task ids also refreshes the list.
    return db.getInvalidationTracker().createLiveData(new String[]{"TaskTag","TaskProgress","TaskIdInfo","TaskSpec"}, new TaskInfoQueryCallable(this, query));
  }

  @Override
  public final ArrayList<TaskInfoPojo> queryTaskInfoList(SimpleSQLiteQuery query) {
    // Throws if a suspending transaction is open, because this query blocks the thread.
    db.assertNotSuspendingTransaction();
    final Cursor __cursor = DBUtil.query(db, query, true, null);
    try {
      // getColumnIndex returns -1 for a column the query did not select, and each field below then
      // falls back to null, false or 0. The id is read without that check in both passes, so the
      // query must select an id column.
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
      // The first pass only gathers keys. A repeated id reuses the same tag list and map entries,
      // so every key is queried once.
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
      // Rewinds to before the first row so the second pass starts again at row 0.
      __cursor.moveToPosition(-1);
      // The loads must finish before the second pass, which reads the filled maps.
      loadTags(_collectionTags);
      loadProgress(_collectionProgress);
      loadTaskIds(_collectionTaskIds);
      // The capacity is the row count, since each row becomes exactly one pojo.
      final ArrayList<TaskInfoPojo> _result = new ArrayList<TaskInfoPojo>(__cursor.getCount());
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
          // The stored integer is turned into a TaskState by the converter, with no null check
          // before getInt.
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
          // Any nonzero value counts as true, so 1 and 2 both give true and only 0 gives false.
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
          // A query without create_at gives 0 rather than failing.
          _tmpCreateAt = 0;
        } else {
          _tmpCreateAt = __cursor.getLong(_cursorIndexOfCreateAt);
        }
        ArrayList<String> _tmpTagsInternal_1 = null;
        final String _tmpKey;
        _tmpKey = __cursor.getString(_cursorIndexOfId);
        // The empty list fallback only applies when the id is not a key, so every pojo gets a
        // non-null tag list.
        _tmpTagsInternal_1 = _collectionTags.getOrDefault(_tmpKey, null);
        if (_tmpTagsInternal_1 == null) {
          _tmpTagsInternal_1 = new ArrayList<String>();
        }
        WorkData _tmpProgressInternal = null;
        final String _tmpKey_1;
        _tmpKey_1 = __cursor.getString(_cursorIndexOfId);
        // Progress stays null when no TaskProgress row matched this id.
        _tmpProgressInternal = _collectionProgress.getOrDefault(_tmpKey_1, null);
        String _tmpTaskIdInternal = null;
        final String _tmpKey_2;
        _tmpKey_2 = __cursor.getString(_cursorIndexOfId);
        // The task id stays null when no TaskIdInfo row matched this id.
        _tmpTaskIdInternal = _collectionTaskIds.getOrDefault(_tmpKey_2, null);
        _item = new TaskInfoPojo(_tmpId,_tmpState,_tmpInput,_tmpOutput,_tmpIsRetry,_tmpIsManualRetry,_tmpCategory,_tmpCreateAt,_tmpTagsInternal_1,_tmpProgressInternal,_tmpTaskIdInternal);
        _result.add(_item);
      }
      return _result;
    } finally {
      __cursor.close();
    }
  }

  /**
   * Returns an empty list, so no type converter classes are listed for this data access class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
