/*
 * Defines the SQLite schema behind TaskDatabase and supplies its open helper, change tracker and
 * DAO instances. createOpenHelper wraps a RoomOpenHelper delegate that does three jobs: it creates
 * four tables, it checks an existing file against the same layout, and on each open it turns on
 * foreign keys and starts invalidation tracking. The four tables are TaskSpec plus three child
 * tables linked to it by task_spec_id, with cascading update and delete. createInvalidationTracker
 * names the same four tables so observers learn when they change. Each DAO is built lazily, once
 * per database instance, behind double-checked locking on this object, and clearAllTables empties
 * every table in one transaction.
 */
package com.zalrolix.taskmanager.impl.datastore.db;

import androidx.annotation.NonNull;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.taskmanager.dao.TaskEventDao;
import app.taskmanager.dao.TaskIdInfoDaoImpl;
import app.taskmanager.dao.TaskInfoDao;
import app.taskmanager.dao.TaskInfoDaoImpl;
import app.taskmanager.dao.TaskProgressDaoImpl;
import app.taskmanager.dao.TaskSearchDao;
import app.taskmanager.dao.TaskSpecDaoImpl;
import app.taskmanager.dao.TaskStatusDao;
import app.taskmanager.dao.TaskTagDaoImpl;
import app.taskmanager.dao.TaskWriteDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskDatabase_Impl extends TaskDatabase {
  // Each DAO field is volatile so that a DAO built under the lock in its accessor is seen fully
  // constructed by threads that read the field without locking; this one backs taskStateDao.
  public volatile TaskSpecDaoImpl taskSpecDao;

  // Backs taskResultDao.
  public volatile TaskTagDaoImpl taskTagDao;

  // Backs taskQueueDao.
  public volatile TaskIdInfoDaoImpl taskIdInfoDao;

  // Backs taskRunDao.
  public volatile TaskProgressDaoImpl taskIdInfoDaoImpl;

  // Backs taskSpecDao.
  public volatile TaskInfoDaoImpl taskProgressDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Schema version 1. The two strings after the delegate are identity hashes that RoomOpenHelper
    // compares with the one stored in room_master_table when it opens the file, so the first must
    // stay equal to the value inserted in createAllTables.
    final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase implementation) {
        // TaskSpec is the parent table; category is its only nullable column, and input and output
        // are stored as BLOBs. Every time column is NOT NULL, so an insert must supply a value for
        // each.
        implementation.execSQL("CREATE TABLE IF NOT EXISTS `TaskSpec` (`id` TEXT NOT NULL, `tasker_class_name` TEXT NOT NULL, `state` INTEGER NOT NULL, `input` BLOB NOT NULL, `output` BLOB NOT NULL, `run_attempt_count` INTEGER NOT NULL, `max_attempt_count` INTEGER NOT NULL, `is_retry` INTEGER NOT NULL, `is_manual_retry` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `category` TEXT, `create_at` INTEGER NOT NULL, `scheduled_at` INTEGER NOT NULL, `start_at` INTEGER NOT NULL, `finished_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key lets one spec carry many tags but each tag only once. Deleting or
        // re-keying a spec removes or follows its tags through the cascade, which SQLite applies
        // only while foreign_keys is on (see onOpen).
        implementation.execSQL("CREATE TABLE IF NOT EXISTS `TaskTag` (`tag` TEXT NOT NULL, `task_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `task_spec_id`), FOREIGN KEY(`task_spec_id`) REFERENCES `TaskSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // The primary key leads with tag, so this separate index is what serves lookups and
        // cascades by task_spec_id.
        implementation.execSQL("CREATE INDEX IF NOT EXISTS `index_TaskTag_task_spec_id` ON `TaskTag` (`task_spec_id`)");
        // Same shape as TaskTag: a spec can map to many task_id values, each pair stored once,
        // with rows following the parent through the cascade.
        implementation.execSQL("CREATE TABLE IF NOT EXISTS `TaskIdInfo` (`task_id` TEXT NOT NULL, `task_spec_id` TEXT NOT NULL, PRIMARY KEY(`task_id`, `task_spec_id`), FOREIGN KEY(`task_spec_id`) REFERENCES `TaskSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        implementation.execSQL("CREATE INDEX IF NOT EXISTS `index_TaskIdInfo_task_spec_id` ON `TaskIdInfo` (`task_spec_id`)");
        // task_spec_id alone is the primary key, so each spec has at most one progress row, and
        // the key itself covers lookups by spec.
        implementation.execSQL("CREATE TABLE IF NOT EXISTS `TaskProgress` (`task_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, PRIMARY KEY(`task_spec_id`), FOREIGN KEY(`task_spec_id`) REFERENCES `TaskSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Room's bookkeeping table; INSERT OR REPLACE on a fixed id keeps exactly one identity
        // row, rewritten in place on each create.
        implementation.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        implementation.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7454e3abcc4b4f978237f9102baf7e79')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase implementation) {
        // Runs when RoomOpenHelper rebuilds the schema destructively; room_master_table is left in
        // place and rewritten by the following createAllTables.
        implementation.execSQL("DROP TABLE IF EXISTS `TaskSpec`");
        implementation.execSQL("DROP TABLE IF EXISTS `TaskTag`");
        implementation.execSQL("DROP TABLE IF EXISTS `TaskIdInfo`");
        implementation.execSQL("DROP TABLE IF EXISTS `TaskProgress`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.getClass();
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase implementation) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.getClass();
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase implementation) {
        // Stores the connection first, so that RoomDatabase calls made during tracker setup and
        // inside callbacks already find it.
        mDatabase = implementation;
        implementation.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection for the tables listed in
        // createInvalidationTracker.
        internalInitInvalidationTracker(implementation);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // User callbacks receive the connection with foreign keys already enabled and tracking
            // set up.
            _callback.onOpen(implementation);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase implementation) {
        DBUtil.dropFtsSyncTriggers(implementation);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase implementation) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
              @NonNull SupportSQLiteDatabase implementation) {
        // Builds the expected layout of each table in turn and compares it with what
        // TableInfo.read finds in the file, returning on the first mismatch with both layouts in
        // the message. The number in each Column is its 1-based position in the primary key, 0 for
        // non-key columns: id here is 1, while TaskTag gives tag 1 and task_spec_id 2.
        final HashMap<String, TableInfo.Column> _columnsTaskSpec = new HashMap<String, TableInfo.Column>(16);
        _columnsTaskSpec.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("tasker_class_name", new TableInfo.Column("tasker_class_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("input", new TableInfo.Column("input", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("output", new TableInfo.Column("output", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("run_attempt_count", new TableInfo.Column("run_attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("max_attempt_count", new TableInfo.Column("max_attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("is_retry", new TableInfo.Column("is_retry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("is_manual_retry", new TableInfo.Column("is_manual_retry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The notNull flag is false only for category, matching the CREATE TABLE statement above.
        _columnsTaskSpec.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("scheduled_at", new TableInfo.Column("scheduled_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("start_at", new TableInfo.Column("start_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("finished_at", new TableInfo.Column("finished_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSpec.put("update_at", new TableInfo.Column("update_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskSpec = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskSpec = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskSpec = new TableInfo("TaskSpec", _columnsTaskSpec, _foreignKeysTaskSpec, _indicesTaskSpec);
        // Equality covers columns, foreign keys and indices, so any change to createAllTables must
        // be mirrored here or opening an existing file reports a mismatch.
        final TableInfo _existingTaskSpec = TableInfo.read(implementation, "TaskSpec");
        if (!_infoTaskSpec.equals(_existingTaskSpec)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskSpec(com.zalrolix.taskmanager.impl.model.TaskSpec).\n"
                  + " Expected:\n" + _infoTaskSpec + "\n"
                  + " Found:\n" + _existingTaskSpec);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskTag = new HashMap<String, TableInfo.Column>(2);
        _columnsTaskTag.put("tag", new TableInfo.Column("tag", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskTag.put("task_spec_id", new TableInfo.Column("task_spec_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskTag = new HashSet<TableInfo.ForeignKey>(1);
        // Expects task_spec_id to reference TaskSpec.id with CASCADE for both the delete and the
        // update action, as declared in createAllTables.
        _foreignKeysTaskTag.add(new TableInfo.ForeignKey("TaskSpec", "CASCADE", "CASCADE", Arrays.asList("task_spec_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTaskTag = new HashSet<TableInfo.Index>(1);
        // A non-unique ascending index, matching the index_TaskTag_task_spec_id statement above.
        _indicesTaskTag.add(new TableInfo.Index("index_TaskTag_task_spec_id", false, Arrays.asList("task_spec_id"), Arrays.asList("ASC")));
        final TableInfo _infoTaskTag = new TableInfo("TaskTag", _columnsTaskTag, _foreignKeysTaskTag, _indicesTaskTag);
        final TableInfo _existingTaskTag = TableInfo.read(implementation, "TaskTag");
        if (!_infoTaskTag.equals(_existingTaskTag)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskTag(com.zalrolix.taskmanager.impl.model.TaskTag).\n"
                  + " Expected:\n" + _infoTaskTag + "\n"
                  + " Found:\n" + _existingTaskTag);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskIdInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsTaskIdInfo.put("task_id", new TableInfo.Column("task_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskIdInfo.put("task_spec_id", new TableInfo.Column("task_spec_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskIdInfo = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTaskIdInfo.add(new TableInfo.ForeignKey("TaskSpec", "CASCADE", "CASCADE", Arrays.asList("task_spec_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTaskIdInfo = new HashSet<TableInfo.Index>(1);
        _indicesTaskIdInfo.add(new TableInfo.Index("index_TaskIdInfo_task_spec_id", false, Arrays.asList("task_spec_id"), Arrays.asList("ASC")));
        final TableInfo _infoTaskIdInfo = new TableInfo("TaskIdInfo", _columnsTaskIdInfo, _foreignKeysTaskIdInfo, _indicesTaskIdInfo);
        final TableInfo _existingTaskIdInfo = TableInfo.read(implementation, "TaskIdInfo");
        if (!_infoTaskIdInfo.equals(_existingTaskIdInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskIdInfo(com.zalrolix.taskmanager.impl.model.TaskIdInfo).\n"
                  + " Expected:\n" + _infoTaskIdInfo + "\n"
                  + " Found:\n" + _existingTaskIdInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskProgress = new HashMap<String, TableInfo.Column>(2);
        _columnsTaskProgress.put("task_spec_id", new TableInfo.Column("task_spec_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskProgress.put("progress", new TableInfo.Column("progress", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskProgress = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTaskProgress.add(new TableInfo.ForeignKey("TaskSpec", "CASCADE", "CASCADE", Arrays.asList("task_spec_id"), Arrays.asList("id")));
        // TaskProgress expects no index, since its primary key already covers task_spec_id.
        final HashSet<TableInfo.Index> _indicesTaskProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskProgress = new TableInfo("TaskProgress", _columnsTaskProgress, _foreignKeysTaskProgress, _indicesTaskProgress);
        final TableInfo _existingTaskProgress = TableInfo.read(implementation, "TaskProgress");
        if (!_infoTaskProgress.equals(_existingTaskProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskProgress(com.zalrolix.taskmanager.impl.model.TaskProgress).\n"
                  + " Expected:\n" + _infoTaskProgress + "\n"
                  + " Found:\n" + _existingTaskProgress);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7454e3abcc4b4f978237f9102baf7e79", "3ef82da1cda24c59c1fef28756b09560");
    // The Room delegate is installed as the SQLite callback, so the helper built by the configured
    // factory calls back into it for create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables or views are declared, so the tracker
    // watches only the four base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TaskSpec","TaskTag","TaskIdInfo","TaskProgress");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the database was built to allow main-thread queries,
    // since the deletes, checkpoint and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign key checks to commit, so deleting TaskSpec ahead of its children cannot
      // fail partway. With cascades active, the child rows already go with their parents, and the
      // later deletes find little or nothing.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `TaskSpec`");
      _db.execSQL("DELETE FROM `TaskTag`");
      _db.execSQL("DELETE FROM `TaskIdInfo`");
      _db.execSQL("DELETE FROM `TaskProgress`");
      // Without this mark, endTransaction rolls back all four deletes.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if a delete threw. A full WAL checkpoint copies the logged pages back into the
      // main file before it is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is not allowed inside a transaction, so it is skipped when the caller still holds
      // an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports; Room checks
    // this map against the converters supplied in its configuration.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TaskEventDao.class, TaskSpecDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TaskStatusDao.class, TaskTagDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TaskWriteDao.class, TaskIdInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TaskSearchDao.class, TaskProgressDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TaskInfoDao.class, TaskInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so no specs are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty list: upgrades rely only on migrations supplied when the database is built.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  // The unlocked read is the fast path once the DAO exists. The second null check inside the lock
  // stops two threads that both saw null from building two instances.
  @Override
  public TaskEventDao taskStateDao() {
    if (taskSpecDao != null) {
      return taskSpecDao;
    } else {
      synchronized(this) {
        if(taskSpecDao == null) {
          taskSpecDao = new TaskSpecDaoImpl(this);
        }
        return taskSpecDao;
      }
    }
  }

  // Same lazy pattern as taskStateDao, cached in taskTagDao.
  @Override
  public TaskStatusDao taskResultDao() {
    if (taskTagDao != null) {
      return taskTagDao;
    } else {
      synchronized(this) {
        if(taskTagDao == null) {
          taskTagDao = new TaskTagDaoImpl(this);
        }
        return taskTagDao;
      }
    }
  }

  // Same lazy pattern, cached in taskIdInfoDao.
  @Override
  public TaskWriteDao taskQueueDao() {
    if (taskIdInfoDao != null) {
      return taskIdInfoDao;
    } else {
      synchronized(this) {
        if(taskIdInfoDao == null) {
          taskIdInfoDao = new TaskIdInfoDaoImpl(this);
        }
        return taskIdInfoDao;
      }
    }
  }

  // Same lazy pattern, cached in the field named taskIdInfoDaoImpl.
  @Override
  public TaskSearchDao taskRunDao() {
    if (taskIdInfoDaoImpl != null) {
      return taskIdInfoDaoImpl;
    } else {
      synchronized(this) {
        if(taskIdInfoDaoImpl == null) {
          taskIdInfoDaoImpl = new TaskProgressDaoImpl(this);
        }
        return taskIdInfoDaoImpl;
      }
    }
  }

  // Same lazy pattern, cached in the field named taskProgressDao; all five accessors lock on this
  // database object, so creating one DAO briefly blocks the first calls to the others.
  @Override
  public TaskInfoDao taskSpecDao() {
    if (taskProgressDao != null) {
      return taskProgressDao;
    } else {
      synchronized(this) {
        if(taskProgressDao == null) {
          taskProgressDao = new TaskInfoDaoImpl(this);
        }
        return taskProgressDao;
      }
    }
  }
}
