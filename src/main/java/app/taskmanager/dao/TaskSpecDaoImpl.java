/*
 * Implements the TaskEventDao reads and writes over the taskspec table and its companion tables
 * taskidinfo, tasktag and TaskProgress, using Room's low-level query and statement API directly.
 * Read methods follow one pattern: acquire a pooled RoomSQLiteQuery, bind each argument (null
 * becomes SQL NULL), walk the cursor into a list or a TaskSpec, then close the cursor and release
 * the query in a finally block. Write methods borrow a reusable statement from one of the adapters
 * built in the constructor, or compile one for variable-length IN lists, and run it inside a
 * transaction that commits only if execution does not throw. getIdsFor loads its main rows first
 * and then calls the three fetchRelationship helpers, which fill per-id maps from the related
 * tables, splitting oversized key sets and recursing. Every method shares the single database and
 * the adapter instances created once per object.
 */
package app.taskmanager.dao;

import android.database.Cursor;

import app.task.state.TaskSpec;
import app.tasks2.TaskInfo;
import app.tasks2.WorkData;

import com.zalrolix.taskmanager.impl.datastore.db.TaskDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Room-style DAO over one database; each write adapter field holds a statement object whose SQL is
 * defined in its own class, so this class only binds parameters by position and runs them. Callers
 * reach everything through TaskEventDao, and the method names do not always match the table or
 * column touched, so check the SQL or adapter before relying on a name.
 */
@SuppressWarnings("unchecked")
public final class TaskSpecDaoImpl implements TaskEventDao {
    /**
     * Target of every query, transaction and statement compile here; assigned once from the
     * TaskDatabase passed to the constructor.
     */
    public final androidx.room.RoomDatabase database;

    /**
     * Used only by insertItem, which calls its insert method with a whole TaskSpec inside a
     * transaction.
     */
    public final TaskSpecInsertionAdapter taskSpecInsertionAdapter;

    /**
     * Statement run by deleteById, with the id string bound as parameter 1.
     */
    public final TaskSpecDeleteAdapter taskSpecDeleteAdapter;

    /**
     * Statement run by updateTimestamp: the long goes to parameter 1, the string to parameter 2.
     */
    public final ProgressUpdateAdapter progressUpdateAdapter;

    /**
     * Statement run by updateStatus: the long goes to parameter 1, the string to parameter 2.
     */
    public final ScheduledAtUpdateAdapter scheduledAtUpdateAdapter;

    /**
     * Statement run by updateSize: the long goes to parameter 1, the string to parameter 2.
     */
    public final StartAtUpdateAdapter startAtUpdateAdapter;

    /**
     * Statement run by updateItem: serialized WorkData bytes go to parameter 1, the string to
     * parameter 2.
     */
    public final OutputUpdateAdapter outputUpdateAdapter;

    /**
     * Statement run by deleteByName, with the string bound as parameter 1.
     */
    public final TaskTagDeleteAdapter taskTagDeleteAdapter;

    /**
     * Statement run by updateName: the long goes to parameter 1, the string to parameter 2.
     */
    public final FinishedAtUpdateAdapter finishedAtUpdateAdapter;

    /**
     * Statement run by clearAll with no bound parameters.
     */
    public final ClearAdapter clearAdapter;

    /**
     * Statement run by removeItem, with the string bound as parameter 1.
     */
    public final TaskSpecDeleteStatement taskSpecDeleteStatement;

    /**
     * Builds every statement adapter against the same database, so all of them share its
     * connection and transactions; each adapter is created once here and reused by acquire/release
     * pairs in the methods below.
     */
    public TaskSpecDaoImpl(TaskDatabase taskDatabase) {
        database = taskDatabase;
        taskSpecInsertionAdapter = new TaskSpecInsertionAdapter(taskDatabase);
        taskSpecDeleteAdapter = new TaskSpecDeleteAdapter(taskDatabase);
        progressUpdateAdapter = new ProgressUpdateAdapter(taskDatabase);
        scheduledAtUpdateAdapter = new ScheduledAtUpdateAdapter(taskDatabase);
        startAtUpdateAdapter = new StartAtUpdateAdapter(taskDatabase);
        outputUpdateAdapter = new OutputUpdateAdapter(taskDatabase);
        taskTagDeleteAdapter = new TaskTagDeleteAdapter(taskDatabase);
        finishedAtUpdateAdapter = new FinishedAtUpdateAdapter(taskDatabase);
        clearAdapter = new ClearAdapter(taskDatabase);
        taskSpecDeleteStatement = new TaskSpecDeleteStatement(taskDatabase);
        new TaskSpecDeleteByIdStatement(taskDatabase);
    }

    /**
     * Returns an empty list, so no extra type converters need to be registered for this DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Fills each key of batchMap with the WorkData decoded from the progress blob of the
     * TaskProgress row whose task_spec_id equals that key. Keys with no matching row keep whatever
     * value they already had, null when called from getIdsFor. If several rows share an id, the
     * last one read replaces earlier ones. An empty map returns at once without querying.
     */
    public final void fetchRelationshipTaskProgress(androidx.collection.ArrayMap<String, WorkData> batchMap) {
        java.util.Set<String> keySet = batchMap.keySet();
        if (!keySet.isEmpty()) {
            int i = batchMap.size();
            // Split large key sets into batches of 999 bound parameters.
            if (i > 999) {
                // Each sub-batch starts with capacity 999, matching the largest chunk sent to a
                // single recursive call.
                androidx.collection.ArrayMap<String, WorkData> subBatch = new androidx.collection.ArrayMap<>(999);
                int keyIndex = 0;
                int subBatchSize = 0;
                while (keyIndex < i) {
                    // Only keys are copied; the recursive call writes the decoded values into
                    // subBatch, not into batchMap, which is why the results are copied back
                    // afterwards.
                    subBatch.put(batchMap.keyAt(keyIndex), null);
                    keyIndex++;
                    subBatchSize++;
                    if (subBatchSize == 999) {
                        // Example: 2,500 keys recurse three times, with 999, 999 and then 502
                        // keys; each chunk is at or under 999, so the recursive call takes the
                        // direct query path.
                        fetchRelationshipTaskProgress(subBatch);
                        // Copies the values found for this chunk back into the caller's map;
                        // without this step the caller would never see the progress loaded for
                        // that chunk.
                        batchMap.putAll((java.util.Map) subBatch);
                        subBatch = new androidx.collection.ArrayMap<>(999);
                        subBatchSize = 0;
                    }
                }
                // Flushes the final partial chunk; when the key count is an exact multiple of 999
                // it is empty and nothing more is queried.
                if (subBatchSize > 0) {
                    fetchRelationshipTaskProgress(subBatch);
                    batchMap.putAll((java.util.Map) subBatch);
                    return;
                }
                return;
            }
            // Builds "... IN (?,?,...)" with one placeholder per key, so the number of bound
            // arguments always equals keySet.size().
            StringBuilder newStringBuilder = androidx.room.util.StringUtil.newStringBuilder();
            newStringBuilder.append("SELECT `progress`,`task_spec_id` FROM `TaskProgress` WHERE `task_spec_id` IN (");
            int size = keySet.size();
            androidx.room.util.StringUtil.appendPlaceholders(newStringBuilder, size);
            newStringBuilder.append(")");
            androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire(newStringBuilder.toString(), size + 0);
            // SQLite parameters are numbered from 1, and keys are bound in the iteration order of
            // the key set; a null key binds NULL, which no row's task_spec_id can equal under
            // `IN`.
            Iterator it = keySet.iterator();
            int argIndex = 1;
            while (it.hasNext()) {
                String str = (String) it.next();
                if (str == null) {
                    acquire.bindNull(argIndex);
                } else {
                    acquire.bindString(argIndex, str);
                }
                argIndex++;
            }
            // Runs without a cancellation signal and without asking Room to copy the cursor; the
            // cursor is closed in the finally block below even if decoding a blob throws.
            Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
            try {
                int columnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "task_spec_id");
                // getColumnIndex returns -1 rather than throwing when the column is absent, in
                // which case the map is left unchanged.
                if (columnIndex != -1) {
                    while (cursor.moveToNext()) {
                        String string = cursor.getString(columnIndex);
                        // Column 0 is `progress` because of the SELECT order; a NULL blob is
                        // passed to WorkData.fromByteArray as null.
                        if (batchMap.containsKey(string)) {
                            batchMap.put(string, WorkData.fromByteArray(cursor.isNull(0) ? null : cursor.getBlob(0)));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Appends each tag from TaskTag to the list stored under its task_spec_id in batchMap. Unlike
     * the other two helpers it never replaces map values, it only adds to existing lists, so
     * callers must put a list under every key they want filled; a key whose value is null is
     * queried but receives nothing.
     */
    public final void fetchRelationshipTaskTag(androidx.collection.ArrayMap<String, ArrayList<String>> batchMap) {
        java.util.Set<String> keySet = batchMap.keySet();
        if (!keySet.isEmpty()) {
            int i = batchMap.size();
            // Split large key sets into batches of 999 bound parameters.
            if (i > 999) {
                androidx.collection.ArrayMap<String, ArrayList<String>> subBatch = new androidx.collection.ArrayMap<>(999);
                int keyIndex = 0;
                int subBatchSize = 0;
                while (keyIndex < i) {
                    // The sub-batch holds the same ArrayList objects as batchMap, so tags appended
                    // during recursion land directly in the caller's lists and no copy-back step
                    // is needed.
                    subBatch.put(batchMap.keyAt(keyIndex), batchMap.valueAt(keyIndex));
                    keyIndex++;
                    subBatchSize++;
                    if (subBatchSize == 999) {
                        fetchRelationshipTaskTag(subBatch);
                        subBatch = new androidx.collection.ArrayMap<>(999);
                        subBatchSize = 0;
                    }
                }
                if (subBatchSize > 0) {
                    // Handles the remainder after full chunks of 999; for example 1,000 keys give
                    // one call with 999 and this call with 1.
                    fetchRelationshipTaskTag(subBatch);
                    return;
                }
                return;
            }
            StringBuilder newStringBuilder = androidx.room.util.StringUtil.newStringBuilder();
            newStringBuilder.append("SELECT `tag`,`task_spec_id` FROM `TaskTag` WHERE `task_spec_id` IN (");
            int size = keySet.size();
            androidx.room.util.StringUtil.appendPlaceholders(newStringBuilder, size);
            newStringBuilder.append(")");
            androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire(newStringBuilder.toString(), size + 0);
            Iterator it = keySet.iterator();
            int argIndex = 1;
            while (it.hasNext()) {
                String str = (String) it.next();
                if (str == null) {
                    acquire.bindNull(argIndex);
                } else {
                    acquire.bindString(argIndex, str);
                }
                argIndex++;
            }
            Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
            try {
                int columnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "task_spec_id");
                if (columnIndex != -1) {
                    while (cursor.moveToNext()) {
                        // Rows are matched by task_spec_id; an id with several tags adds one entry
                        // per row, in cursor order, and a NULL tag adds a null element.
                        ArrayList<String> arrayList = batchMap.getOrDefault(cursor.getString(columnIndex), null);
                        if (arrayList != null) {
                            arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Sets each key of batchMap to the task_id string from TaskIdInfo for that task_spec_id, using
     * the same split-and-recurse scheme as fetchRelationshipTaskProgress. When several TaskIdInfo
     * rows share one spec id, only the last task_id read is kept.
     */
    public final void fetchRelationshipTaskIdInfo(androidx.collection.ArrayMap<String, String> batchMap) {
        java.util.Set<String> keySet = batchMap.keySet();
        if (!keySet.isEmpty()) {
            int i = batchMap.size();
            // Split large key sets into batches of 999 bound parameters.
            if (i > 999) {
                androidx.collection.ArrayMap<String, String> subBatch = new androidx.collection.ArrayMap<>(999);
                int keyIndex = 0;
                int subBatchSize = 0;
                while (keyIndex < i) {
                    subBatch.put(batchMap.keyAt(keyIndex), null);
                    keyIndex++;
                    subBatchSize++;
                    if (subBatchSize == 999) {
                        fetchRelationshipTaskIdInfo(subBatch);
                        batchMap.putAll((java.util.Map) subBatch);
                        subBatch = new androidx.collection.ArrayMap<>(999);
                        subBatchSize = 0;
                    }
                }
                if (subBatchSize > 0) {
                    fetchRelationshipTaskIdInfo(subBatch);
                    batchMap.putAll((java.util.Map) subBatch);
                    return;
                }
                return;
            }
            StringBuilder newStringBuilder = androidx.room.util.StringUtil.newStringBuilder();
            newStringBuilder.append("SELECT `task_id`,`task_spec_id` FROM `TaskIdInfo` WHERE `task_spec_id` IN (");
            int size = keySet.size();
            androidx.room.util.StringUtil.appendPlaceholders(newStringBuilder, size);
            newStringBuilder.append(")");
            androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire(newStringBuilder.toString(), size + 0);
            Iterator it = keySet.iterator();
            int argIndex = 1;
            while (it.hasNext()) {
                String str = (String) it.next();
                if (str == null) {
                    acquire.bindNull(argIndex);
                } else {
                    acquire.bindString(argIndex, str);
                }
                argIndex++;
            }
            Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
            try {
                int columnIndex = androidx.room.util.CursorUtil.getColumnIndex(cursor, "task_spec_id");
                if (columnIndex != -1) {
                    while (cursor.moveToNext()) {
                        String string = cursor.getString(columnIndex);
                        if (batchMap.containsKey(string)) {
                            // Column 0 is `task_id`; a NULL column stores null, which is
                            // indistinguishable from "no row found" for the caller.
                            batchMap.put(string, cursor.isNull(0) ? null : cursor.getString(0));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns every task_spec_id linked in taskidinfo to the given task_id, in cursor order,
     * possibly with duplicates or null entries; an id with no links yields an empty list.
     */
    @Override
    public ArrayList getSuggestions(String str) {
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT task_spec_id FROM taskidinfo WHERE task_id=(?)", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // Room throws here if the calling thread is inside a coroutine-based transaction, since
        // this blocking query would not join it.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            // Pre-sizes the list to the cursor's row count so the loop never has to grow it.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            // The cursor is closed before the query object goes back to Room's pool; both happen
            // even when reading a row throws.
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Loads one full taskspec row by id and maps every column into a TaskSpec, or returns null
     * when no row has that id.
     */
    @Override
    public TaskSpec getItem(String str) {
        TaskSpec taskSpec;
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM taskspec WHERE id=?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            // getColumnIndexOrThrow fails at once if the table lacks any expected column, instead
            // of reading the wrong index later.
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int taskerClassNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "tasker_class_name");
            int stateIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int inputIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "input");
            int outputIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "output");
            int runAttemptCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "run_attempt_count");
            int maxAttemptCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "max_attempt_count");
            int isRetryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_retry");
            int isManualRetryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_manual_retry");
            int priorityIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int categoryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "category");
            int createAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            int scheduledAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_at");
            int startAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "start_at");
            int finishedAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "finished_at");
            int updateAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
            // Only the first row is read; if the id matched more than one row, the rest would be
            // ignored.
            if (cursor.moveToFirst()) {
                // Integer columns is_retry and is_manual_retry become booleans by testing for
                // non-zero, so 1 and any other non-zero value both read as true; time columns are
                // read as longs and NULL text or blob columns become null.
                taskSpec = new TaskSpec(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(taskerClassNameIndex) ? null : cursor.getString(taskerClassNameIndex), TaskStateConverters.intToState(cursor.getInt(stateIndex)), WorkData.fromByteArray(cursor.isNull(inputIndex) ? null : cursor.getBlob(inputIndex)), WorkData.fromByteArray(cursor.isNull(outputIndex) ? null : cursor.getBlob(outputIndex)), cursor.getInt(runAttemptCountIndex), cursor.getInt(maxAttemptCountIndex), cursor.getInt(isRetryIndex) != 0, cursor.getInt(isManualRetryIndex) != 0, cursor.getInt(priorityIndex), cursor.isNull(categoryIndex) ? null : cursor.getString(categoryIndex), cursor.getLong(createAtIndex), cursor.getLong(scheduledAtIndex), cursor.getLong(startAtIndex), cursor.getLong(finishedAtIndex), cursor.getLong(updateAtIndex));
            } else {
                taskSpec = null;
            }
            return taskSpec;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Returns rows with state 0, scheduled_at equal to -1 and the given category, ordered by
     * priority and then create_at, both descending, up to a limit that subtracts the rows of that
     * category whose scheduled_at is not -1 and whose state is not 2, 3 or 4.
     */
    @Override
    public List getPage(int i, String str) {
        // Example: with i = 10 and 7 counted rows the limit is MAX(10-7, 0) = 3; with 12 counted
        // rows it is MAX(-2, 0) = 0, so no rows come back.
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM taskspec WHERE state=0 AND scheduled_at=-1 AND category=? ORDER BY priority DESC, create_at DESC LIMIT (SELECT MAX(?-COUNT(*), 0) FROM taskspec WHERE scheduled_at<>-1 AND state NOT IN (2, 3, 4) AND category=?)", 3);
        // The category is bound twice, at positions 1 and 3, because it appears in both the outer
        // query and the LIMIT subquery; a null category binds NULL, and since `=` never matches
        // NULL in SQL, nothing is returned. getPageItems covers the NULL category.
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // The int limit is bound as a long into the middle placeholder, between the two category
        // bindings.
        acquire.bindLong(2, i);
        if (str == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int taskerClassNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "tasker_class_name");
            int stateIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int inputIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "input");
            int outputIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "output");
            int runAttemptCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "run_attempt_count");
            int maxAttemptCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "max_attempt_count");
            int isRetryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_retry");
            int isManualRetryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_manual_retry");
            int priorityIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int categoryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "category");
            int createAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            int scheduledAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_at");
            int startAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "start_at");
            int finishedAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "finished_at");
            int updateAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new TaskSpec(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(taskerClassNameIndex) ? null : cursor.getString(taskerClassNameIndex), TaskStateConverters.intToState(cursor.getInt(stateIndex)), WorkData.fromByteArray(cursor.isNull(inputIndex) ? null : cursor.getBlob(inputIndex)), WorkData.fromByteArray(cursor.isNull(outputIndex) ? null : cursor.getBlob(outputIndex)), cursor.getInt(runAttemptCountIndex), cursor.getInt(maxAttemptCountIndex), cursor.getInt(isRetryIndex) != 0, cursor.getInt(isManualRetryIndex) != 0, cursor.getInt(priorityIndex), cursor.isNull(categoryIndex) ? null : cursor.getString(categoryIndex), cursor.getLong(createAtIndex), cursor.getLong(scheduledAtIndex), cursor.getLong(startAtIndex), cursor.getLong(finishedAtIndex), cursor.getLong(updateAtIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Reads only the state column for the given id and converts it through TaskStateConverters;
     * returns null when no row matches.
     */
    @Override
    public TaskInfo.TaskState getLinkFor(String str) {
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT state FROM taskspec WHERE id=?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        TaskInfo.TaskState taskState = null;
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            if (cursor.moveToFirst()) {
                taskState = TaskStateConverters.intToState(cursor.getInt(0));
            }
            return taskState;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Binds j to parameter 1 and str to parameter 2 of the scheduledAtUpdateAdapter statement; the
     * SQL and so the columns changed are defined in that adapter.
     */
    @Override
    public void updateStatus(long j, String str) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.scheduledAtUpdateAdapter.acquire();
        acquire.bindLong(1, j);
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the change back.
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Hands the statement back to the adapter for reuse; it must come after endTransaction
            // so that it runs on both success and failure.
            this.scheduledAtUpdateAdapter.release(acquire);
        }
    }

    /**
     * Lists every task_id in taskidinfo whose spec is not in state 3 or 4; no DISTINCT is applied,
     * so a task_id linked to several such specs appears more than once.
     */
    @Override
    public List<String> getAllNames() {
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT task_id FROM taskidinfo WHERE task_spec_id IN (SELECT id FROM taskspec WHERE state NOT IN (3, 4))", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            ArrayList<String> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Runs the taskSpecDeleteAdapter statement with str as its single parameter inside a
     * transaction that rolls back if execution throws.
     */
    @Override
    public void deleteById(String str) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.taskSpecDeleteAdapter.acquire();
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.taskSpecDeleteAdapter.release(acquire);
        }
    }

    /**
     * Binds j to parameter 1 and str to parameter 2 of the startAtUpdateAdapter statement and runs
     * it in its own transaction.
     */
    @Override
    public void updateSize(long j, String str) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.startAtUpdateAdapter.acquire();
        acquire.bindLong(1, j);
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.startAtUpdateAdapter.release(acquire);
        }
    }

    /**
     * Inserts a whole TaskSpec through the insertion adapter; how conflicts with an existing id
     * are handled is defined in that adapter.
     */
    @Override
    public void insertItem(TaskSpec taskSpec) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.taskSpecInsertionAdapter.insert(taskSpec);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Writes a WorkData value as a blob through the outputUpdateAdapter statement, with the blob
     * at parameter 1 and str at parameter 2.
     */
    @Override
    public void updateItem(String str, WorkData workData) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.outputUpdateAdapter.acquire();
        // Serializes before the transaction starts; a null result is stored as SQL NULL instead of
        // an empty blob.
        byte[] byteArrayInternal = WorkData.toByteArrayInternal(workData);
        if (byteArrayInternal == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindBlob(1, byteArrayInternal);
        }
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.outputUpdateAdapter.release(acquire);
        }
    }

    /**
     * Deletes taskspec rows in state 2, 3 or 4 that carry any of the given tags; despite its name
     * it inserts nothing.
     */
    @Override
    public void insertIds(List<String> list) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder newStringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        // One placeholder is appended per tag, so for ["x", "y"] the statement ends with "tag IN
        // (?,?))" and binds "x" to 1 and "y" to 2.
        newStringBuilder.append("DELETE FROM taskspec WHERE state IN (2, 3, 4) AND id IN (SELECT task_spec_id FROM tasktag WHERE tag IN (");
        androidx.room.util.StringUtil.appendPlaceholders(newStringBuilder, list.size());
        newStringBuilder.append("))");
        // The statement is compiled on each call because its placeholder count depends on the list
        // size, so it cannot come from a shared adapter.
        androidx.sqlite.db.SupportSQLiteStatement compileStatement = this.database.compileStatement(newStringBuilder.toString());
        int i = 1;
        for (String str : list) {
            if (str == null) {
                compileStatement.bindNull(i);
            } else {
                compileStatement.bindString(i, str);
            }
            i++;
        }
        this.database.beginTransaction();
        try {
            compileStatement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Sets the state of every listed id to the given state in one UPDATE; ids with no row are
     * simply not matched.
     */
    @Override
    public void insertItems(TaskInfo.TaskState state, String... strArr) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder newStringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        newStringBuilder.append("UPDATE taskspec SET state=");
        // The state placeholder comes first, so it takes parameter 1 and the ids start at 2; for
        // ids ("a", "b") the SQL is "UPDATE taskspec SET state=? WHERE id IN (?,?)" with bindings
        // 1=state code, 2="a", 3="b".
        newStringBuilder.append("?");
        newStringBuilder.append(" WHERE id IN (");
        androidx.room.util.StringUtil.appendPlaceholders(newStringBuilder, strArr.length);
        newStringBuilder.append(")");
        androidx.sqlite.db.SupportSQLiteStatement compileStatement = this.database.compileStatement(newStringBuilder.toString());
        compileStatement.bindLong(1, TaskStateConverters.stateToInt(state));
        int i = 2;
        for (String str : strArr) {
            if (str == null) {
                compileStatement.bindNull(i);
            } else {
                compileStatement.bindString(i, str);
            }
            i++;
        }
        this.database.beginTransaction();
        try {
            compileStatement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Binds j to parameter 1 and str to parameter 2 of the progressUpdateAdapter statement and
     * runs it in its own transaction.
     */
    @Override
    public void updateTimestamp(long j, String str) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.progressUpdateAdapter.acquire();
        acquire.bindLong(1, j);
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.progressUpdateAdapter.release(acquire);
        }
    }

    /**
     * Runs the clearAdapter statement, which binds nothing, inside a transaction.
     */
    @Override
    public void clearAll() {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.clearAdapter.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearAdapter.release(acquire);
        }
    }

    /**
     * Runs the taskSpecDeleteStatement with str as parameter 1 inside a transaction that rolls
     * back if execution throws.
     */
    @Override
    public void removeItem(String str) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.taskSpecDeleteStatement.acquire();
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.taskSpecDeleteStatement.release(acquire);
        }
    }

    /**
     * Same selection and limit rule as getPage, but over all categories together, so the
     * subtracted count also spans every category.
     */
    @Override
    public List<TaskSpec> getItemsByPage(int i) {
        // Example: i = 5 with 2 counted rows gives LIMIT 3; i = 0 always gives LIMIT 0.
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM taskspec WHERE state=0 AND scheduled_at=-1 ORDER BY priority DESC, create_at DESC LIMIT (SELECT MAX(?-COUNT(*), 0) FROM taskspec WHERE scheduled_at<>-1 AND state NOT IN (2, 3, 4))", 1);
        acquire.bindLong(1, i);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int taskerClassNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "tasker_class_name");
            int stateIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int inputIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "input");
            int outputIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "output");
            int runAttemptCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "run_attempt_count");
            int maxAttemptCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "max_attempt_count");
            int isRetryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_retry");
            int isManualRetryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_manual_retry");
            int priorityIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int categoryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "category");
            int createAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            int scheduledAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_at");
            int startAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "start_at");
            int finishedAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "finished_at");
            int updateAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
            ArrayList<TaskSpec> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new TaskSpec(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(taskerClassNameIndex) ? null : cursor.getString(taskerClassNameIndex), TaskStateConverters.intToState(cursor.getInt(stateIndex)), WorkData.fromByteArray(cursor.isNull(inputIndex) ? null : cursor.getBlob(inputIndex)), WorkData.fromByteArray(cursor.isNull(outputIndex) ? null : cursor.getBlob(outputIndex)), cursor.getInt(runAttemptCountIndex), cursor.getInt(maxAttemptCountIndex), cursor.getInt(isRetryIndex) != 0, cursor.getInt(isManualRetryIndex) != 0, cursor.getInt(priorityIndex), cursor.isNull(categoryIndex) ? null : cursor.getString(categoryIndex), cursor.getLong(createAtIndex), cursor.getLong(scheduledAtIndex), cursor.getLong(startAtIndex), cursor.getLong(finishedAtIndex), cursor.getLong(updateAtIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Runs the taskTagDeleteAdapter statement with str as parameter 1 inside a transaction.
     */
    @Override
    public void deleteByName(String str) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.taskTagDeleteAdapter.acquire();
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.taskTagDeleteAdapter.release(acquire);
        }
    }

    /**
     * Returns each non-null category value, one per taskspec row, so repeated categories appear
     * repeatedly; the null branch in the loop cannot fire because of the WHERE clause.
     */
    @Override
    public List<String> listNames() {
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT category FROM taskspec WHERE category IS NOT NULL", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            ArrayList<String> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Binds j to parameter 1 and str to parameter 2 of the finishedAtUpdateAdapter statement and
     * runs it in its own transaction.
     */
    @Override
    public void updateName(long j, String str) {
        this.database.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement acquire = this.finishedAtUpdateAdapter.acquire();
        acquire.bindLong(1, j);
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.finishedAtUpdateAdapter.release(acquire);
        }
    }

    /**
     * Counterpart of getPage for rows whose category is NULL, using IS NULL so that such rows can
     * match at all.
     */
    @Override
    public List<TaskSpec> getPageItems(int i) {
        // Both the outer filter and the LIMIT subquery restrict to NULL category, so only those
        // rows are counted against i.
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM taskspec WHERE state=0 AND scheduled_at=-1 AND category IS NULL ORDER BY priority DESC, create_at DESC LIMIT (SELECT MAX(?-COUNT(*), 0) FROM taskspec WHERE scheduled_at<>-1 AND state NOT IN (2, 3, 4) AND category IS NULL)", 1);
        acquire.bindLong(1, i);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int taskerClassNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "tasker_class_name");
            int stateIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int inputIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "input");
            int outputIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "output");
            int runAttemptCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "run_attempt_count");
            int maxAttemptCountIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "max_attempt_count");
            int isRetryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_retry");
            int isManualRetryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_manual_retry");
            int priorityIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int categoryIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "category");
            int createAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            int scheduledAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_at");
            int startAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "start_at");
            int finishedAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "finished_at");
            int updateAtIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
            ArrayList<TaskSpec> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new TaskSpec(cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(taskerClassNameIndex) ? null : cursor.getString(taskerClassNameIndex), TaskStateConverters.intToState(cursor.getInt(stateIndex)), WorkData.fromByteArray(cursor.isNull(inputIndex) ? null : cursor.getBlob(inputIndex)), WorkData.fromByteArray(cursor.isNull(outputIndex) ? null : cursor.getBlob(outputIndex)), cursor.getInt(runAttemptCountIndex), cursor.getInt(maxAttemptCountIndex), cursor.getInt(isRetryIndex) != 0, cursor.getInt(isManualRetryIndex) != 0, cursor.getInt(priorityIndex), cursor.isNull(categoryIndex) ? null : cursor.getString(categoryIndex), cursor.getLong(createAtIndex), cursor.getLong(scheduledAtIndex), cursor.getLong(startAtIndex), cursor.getLong(finishedAtIndex), cursor.getLong(updateAtIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Returns TaskInfoPojo objects for every taskspec row linked in taskidinfo to the given
     * task_id, each joined with its tag list, its progress WorkData and its task_id from the
     * related tables. The main cursor is read twice: once to collect ids, then again to build
     * results after the three fetchRelationship helpers have filled their maps.
     */
    @Override
    public ArrayList getIdsFor(String str) {
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT id, state, input, output, is_retry, is_manual_retry, category, create_at FROM taskspec WHERE id IN (SELECT task_spec_id FROM taskidinfo WHERE task_id=?)", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        // The main query and the three related-table queries run in one transaction, so all four
        // see the same committed data.
        this.database.beginTransaction();
        try {
            // Passing true lets Room copy the cursor if needed, which matters here because the
            // cursor is rewound and read a second time.
            Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, true, null);
            try {
                androidx.collection.ArrayMap<String, ArrayList<String>> tagsBySpecId = new androidx.collection.ArrayMap<>();
                androidx.collection.ArrayMap<String, WorkData> progressBySpecId = new androidx.collection.ArrayMap<>();
                androidx.collection.ArrayMap<String, String> taskIdBySpecId = new androidx.collection.ArrayMap<>();
                while (cursor.moveToNext()) {
                    String specId = cursor.getString(0);
                    // Creates a list only for an id not yet seen, so a repeated id shares one list
                    // rather than resetting tags gathered for it.
                    if (tagsBySpecId.getOrDefault(specId, null) == null) {
                        tagsBySpecId.put(specId, new ArrayList<>());
                    }
                    String progressSpecId = cursor.getString(0);
                    // A null value is a placeholder; only the keys matter to
                    // fetchRelationshipTaskProgress, which replaces them with the loaded data.
                    progressBySpecId.put(progressSpecId, null);
                    taskIdBySpecId.put(cursor.getString(0), null);
                }
                // Rewinds to before the first row so the second moveToNext loop starts again at
                // row 0.
                cursor.moveToPosition(-1);
                // All three maps must be filled before the second pass, since each result object
                // reads from them.
                fetchRelationshipTaskTag(tagsBySpecId);
                fetchRelationshipTaskProgress(progressBySpecId);
                fetchRelationshipTaskIdInfo(taskIdBySpecId);
                // Capacity equals the row count because each row yields exactly one result.
                ArrayList arrayList = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    String id = cursor.isNull(0) ? null : cursor.getString(0);
                    TaskInfo.TaskState state = TaskStateConverters.intToState(cursor.getInt(1));
                    WorkData input = WorkData.fromByteArray(cursor.isNull(2) ? null : cursor.getBlob(2));
                    WorkData output = WorkData.fromByteArray(cursor.isNull(3) ? null : cursor.getBlob(3));
                    // Column 5 is is_manual_retry and column 4 is is_retry, both treated as true
                    // when non-zero.
                    boolean isManualRetry = false;
                    boolean isRetry = cursor.getInt(4) != 0;
                    if (cursor.getInt(5) != 0) {
                        isManualRetry = true;
                    }
                    String category = cursor.isNull(6) ? null : cursor.getString(6);
                    long createAt = cursor.getLong(7);
                    // Falls back to an empty list so a result never carries null tags, even for a
                    // NULL id.
                    ArrayList<String> tags = tagsBySpecId.getOrDefault(cursor.getString(0), null);
                    if (tags == null) {
                        tags = new ArrayList<>();
                    }
                    // Progress and task_id come out of their maps as null when no related row was
                    // found.
                    arrayList.add(new TaskSpec.TaskInfoPojo(id, state, input, output, isRetry, isManualRetry, category, createAt, tags, progressBySpecId.getOrDefault(cursor.getString(0), null), taskIdBySpecId.getOrDefault(cursor.getString(0), null)));
                }
                // Marks the read-only transaction successful before returning; endTransaction in
                // the outer finally then commits it.
                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                cursor.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the ids of all taskspec rows whose state is not 2, 3 or 4, in cursor order.
     */
    @Override
    public ArrayList getAllIds() {
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT id FROM taskspec WHERE state NOT IN (2, 3, 4)", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Returns ids of specs not in state 2, 3 or 4 that carry the given tag in tasktag; a null tag
     * binds NULL and so matches nothing.
     */
    @Override
    public ArrayList getItemsFor(String str) {
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT id FROM taskspec WHERE state NOT IN (2, 3, 4)AND id IN (SELECT task_spec_id FROM tasktag WHERE tag=?)", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Returns ids of specs not in state 2, 3 or 4 that are linked in taskidinfo to the given
     * task_id; a null task_id matches nothing.
     */
    @Override
    public ArrayList getPending(String str) {
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT id FROM taskspec WHERE state NOT IN (2, 3, 4) AND id IN (SELECT task_spec_id FROM taskidinfo WHERE task_id=?)", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Returns every task_spec_id carrying the given tag, whatever its state, possibly with
     * duplicates; an unknown tag gives an empty list.
     */
    @Override
    public ArrayList getLabels(String str) {
        androidx.room.RoomSQLiteQuery acquire = androidx.room.RoomSQLiteQuery.acquire("SELECT task_spec_id FROM tasktag WHERE tag=(?)", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, acquire, false, null);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }
}
