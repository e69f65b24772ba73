/*
 * Provides the Room database for the ChatGPT message store, with two tables, ChatGPTMessage and
 * CategoryInfo, at schema version 1. Room calls createOpenHelper. The delegate it builds creates
 * the tables on a fresh file and checks their shape when the file is opened. It also hands the
 * open connection to the invalidation tracker before registered callbacks run. The DAO is built
 * lazily against this instance, and clearAllTables empties both tables in one transaction.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database;

import androidx.annotation.NonNull;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import app.chatgpt.ChatGPTMessageDao;
import app.chatgpt.ChatGPTMessageDao2;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChatGPTMessageDatabase_Impl extends ChatGPTMessageDatabase {
    public static final int DEFAULT_CALLBACK_INDEX = 0;

    /**
     * Volatile so that the unlocked null check in getMessageDao sees a fully built DAO that
     * another thread published.
     */
    public volatile ChatGPTMessageDao2 chatGptMessageDao;

    @Override //com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase
    public ChatGPTMessageDao getMessageDao() {
        // Double-checked locking: once the DAO exists, the fast path skips the lock. The second
        // check inside the lock stops two threads that both passed the first check from each
        // building a DAO, so every caller gets the same instance.
        if (this.chatGptMessageDao != null) {
            return this.chatGptMessageDao;
        }
        synchronized (this) {
            if (this.chatGptMessageDao == null) {
                this.chatGptMessageDao = new ChatGPTMessageDao2(this);
            }
            return this.chatGptMessageDao;
        }
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Unless main-thread queries are allowed, Room throws here, because the deletes,
        // checkpoint and vacuum below block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so readers never see one table emptied and the
            // other not. If either delete fails, setTransactionSuccessful is skipped and both are
            // rolled back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `ChatGPTMessage`");
            db.execSQL("DELETE FROM `CategoryInfo`");
            super.setTransactionSuccessful();
        } finally {
            // The cleanup below runs even after a failed delete.
            super.endTransaction();
            // A full checkpoint copies write-ahead log pages into the main file. The returned
            // cursor is closed at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. It is skipped when an outer transaction
            // is still open on this connection, for example when this call is nested inside
            // another transaction.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so both maps stay empty. The tracker then tells
        // observers when writes change either of the two named tables.
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "ChatGPTMessage", "CategoryInfo");
    }

    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 passed to the delegate is the schema version. The two trailing strings are the
        // identity and legacy hashes that Room checks against the hash stored in room_master_table
        // when the file opens.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // Column names, types, NOT NULL flags, defaults and primary keys here must match
                // the TableInfo built in onValidateSchema exactly, or opening reports a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ChatGPTMessage` (`messageId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `prompt` TEXT NOT NULL, `message` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`messageId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryInfo` (`categoryId` TEXT NOT NULL, `everPromptChatGPTExceedsCount` INTEGER NOT NULL DEFAULT 0, `showedChatGPTTipAnim` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`categoryId`))");
                // room_master_table keeps one row under a fixed id holding the identity hash.
                // INSERT OR REPLACE keeps it at one row if creation runs again.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cd3d12cf2a5e8d873d657d003e96e232')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `ChatGPTMessage`");
                db.execSQL("DROP TABLE IF EXISTS `CategoryInfo`");
                List<? extends RoomDatabase.Callback> list = ChatGPTMessageDatabase_Impl.this.mCallbacks;
                int i = ChatGPTMessageDatabase_Impl.DEFAULT_CALLBACK_INDEX;
                if (list != null) {
                    int size = list.size();
                    // Registered callbacks are only null-checked here
                    for (int index = 0; index < size; index++) {
                        ChatGPTMessageDatabase_Impl.this.mCallbacks.get(index).getClass();
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> list = ChatGPTMessageDatabase_Impl.this.mCallbacks;
                int i = ChatGPTMessageDatabase_Impl.DEFAULT_CALLBACK_INDEX;
                if (list != null) {
                    int size = list.size();
                    // Registered callbacks are only null-checked here
                    for (int index = 0; index < size; index++) {
                        ChatGPTMessageDatabase_Impl.this.mCallbacks.get(index).getClass();
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase mDatabase) {
                int i = ChatGPTMessageDatabase_Impl.DEFAULT_CALLBACK_INDEX;
                // The connection is stored before the tracker is initialised and before the
                // callbacks run, so anything they trigger on this database already has a live
                // connection.
                ChatGPTMessageDatabase_Impl.this.mDatabase = mDatabase;
                ChatGPTMessageDatabase_Impl.this.internalInitInvalidationTracker(mDatabase);
                List<? extends RoomDatabase.Callback> list = ChatGPTMessageDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int index = 0; index < size; index++) {
                        ChatGPTMessageDatabase_Impl.this.mCallbacks.get(index).onOpen(mDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Drops any FTS sync triggers Room installed before migration steps run;
                // createAllTables here defines no FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap chatGPTMessageColumns = new HashMap(5);
                // Column arguments are name, SQL type, not-null, primary-key position (1 for the
                // sole key column, 0 otherwise), default value and origin.
                chatGPTMessageColumns.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, (String) null, 1));
                chatGPTMessageColumns.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 0, (String) null, 1));
                chatGPTMessageColumns.put("prompt", new TableInfo.Column("prompt", "TEXT", true, 0, (String) null, 1));
                chatGPTMessageColumns.put("message", new TableInfo.Column("message", "TEXT", true, 0, (String) null, 1));
                chatGPTMessageColumns.put("date", new TableInfo.Column("date", "INTEGER", true, 0, (String) null, 1));
                // The two empty sets mean no foreign keys and no indices are expected, so an extra
                // index in the file would also fail validation.
                TableInfo expectedChatGPTMessage = new TableInfo("ChatGPTMessage", chatGPTMessageColumns, new HashSet(0), new HashSet(0));
                TableInfo existingChatGPTMessage = TableInfo.read(db, "ChatGPTMessage");
                // The first table that differs stops validation, with a message showing the
                // expected and found shapes. CategoryInfo is not checked in that case.
                if (!expectedChatGPTMessage.equals(existingChatGPTMessage)) {
                    return new RoomOpenHelper.ValidationResult(false, "ChatGPTMessage(com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.domain.model.ChatGPTMessage).\n Expected:\n" + expectedChatGPTMessage + "\n Found:\n" + existingChatGPTMessage);
                }
                HashMap categoryInfoColumns = new HashMap(3);
                categoryInfoColumns.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 1, (String) null, 1));
                // The default "0" mirrors DEFAULT 0 in the CREATE statement, since defaults take
                // part in the comparison.
                categoryInfoColumns.put("everPromptChatGPTExceedsCount", new TableInfo.Column("everPromptChatGPTExceedsCount", "INTEGER", true, 0, "0", 1));
                categoryInfoColumns.put("showedChatGPTTipAnim", new TableInfo.Column("showedChatGPTTipAnim", "INTEGER", true, 0, "0", 1));
                TableInfo expectedCategoryInfo = new TableInfo("CategoryInfo", categoryInfoColumns, new HashSet(0), new HashSet(0));
                TableInfo existingCategoryInfo = TableInfo.read(db, "CategoryInfo");
                if (expectedCategoryInfo.equals(existingCategoryInfo)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "CategoryInfo(com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.data.CategoryInfo).\n Expected:\n" + expectedCategoryInfo + "\n Found:\n" + existingCategoryInfo);
            }
        }, "cd3d12cf2a5e8d873d657d003e96e232", "8331b4bab867e7cf68129aa7bb813e60");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        // The name comes from Room's configuration; a null name gives an in-memory database.
        builder.name(config.name);
        builder.callback(callback);
        SupportSQLiteOpenHelper.Configuration configuration = builder.build();
        // The factory carried by the configuration builds the helper, so the SQLite backend is
        // whichever one the database builder supplied.
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, and none of their specs are required below.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap map = new HashMap();
        // Keyed by the DAO interface, with the converter classes its implementation reports
        // needing as the value.
        map.put(ChatGPTMessageDao.class, ChatGPTMessageDao2.getRequiredConverters());
        return map;
    }
}
