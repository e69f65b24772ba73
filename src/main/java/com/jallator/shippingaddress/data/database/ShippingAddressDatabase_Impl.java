/*
 * Implements the address database on Room's runtime for the single shippingaddress table. Room
 * calls createOpenHelper and createInvalidationTracker while initialising. The open-helper
 * delegate then runs createAllTables on a fresh file, onValidateSchema to compare the stored table
 * with the expected columns, and onOpen to record the live connection and start change tracking.
 * getAddressDao lazily builds one DAO per database instance. clearAllTables empties the table and
 * compacts the file.
 */
package com.jallator.shippingaddress.data.database;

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

import app.shipping.dao.ShippingAddressDao;
import app.shipping.dao.ShippingAddressDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShippingAddressDatabase_Impl extends ShippingAddressDatabase {
    /**
     * Written only under the lock in getAddressDao. Being volatile lets the unlocked read there
     * see a fully built DAO.
     */
    public volatile ShippingAddressDaoImpl addressDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Tracks changes to the shippingaddress table only. The two empty maps mean no shadow
        // tables and no views are involved.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "shippingaddress");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 is the schema version. A stored file with another version needs a migration, and
        // neither getInstance's builder nor getAutoMigrations supplies one.
        RoomOpenHelper openHelperDelegate = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Columns here must match onValidateSchema exactly. id is the NOT NULL text
                // primary key, the five INTEGER columns are NOT NULL, and every other TEXT column
                // may hold null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `shippingaddress` (`id` TEXT NOT NULL, `email` TEXT, `phone` TEXT, `firstName` TEXT, `lastName` TEXT, `displayName` TEXT, `streetNumber` TEXT, `zipCode` TEXT, `city` TEXT, `state` TEXT, `county` TEXT, `country` TEXT, `address1` TEXT, `address2` TEXT, `address3` TEXT, `inmate` TEXT, `via` TEXT, `hidden` TEXT, `numeroCivico` TEXT, `referredOtherText` TEXT, `isPrisonAddress` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `lastUsed` INTEGER NOT NULL, `referredFromId` INTEGER NOT NULL, `finish_correctional_facility` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity string under the fixed row id 42. RoomOpenHelper
                // reads it back on later opens and compares it with the identity string passed to
                // its constructor, so the two must stay equal.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b05b95dde6252d78c98058d7cb761f17')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the address table; room_master_table stays.
                db.execSQL("DROP TABLE IF EXISTS `shippingaddress`");
                List<? extends RoomDatabase.Callback> list = ShippingAddressDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ShippingAddressDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> list = ShippingAddressDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ShippingAddressDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // Records the open connection and starts change tracking before callbacks run, so
                // each callback's onOpen sees a fully set up database.
                ShippingAddressDatabase_Impl.this.mDatabase = db;
                ShippingAddressDatabase_Impl.this.internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> list = ShippingAddressDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ShippingAddressDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes full-text-search sync triggers before any migration runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Builds the expected table. Each Column takes a name, type, NOT NULL flag,
                // primary-key position (1 for id, 0 elsewhere), default value (none here), and a
                // flag marking the info as coming from the entity.
                HashMap hashMap = new HashMap(25);
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
                hashMap.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, 1));
                hashMap.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, 1));
                hashMap.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, 1));
                hashMap.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, 1));
                hashMap.put("streetNumber", new TableInfo.Column("streetNumber", "TEXT", false, 0, null, 1));
                hashMap.put("zipCode", new TableInfo.Column("zipCode", "TEXT", false, 0, null, 1));
                hashMap.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
                hashMap.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
                hashMap.put("county", new TableInfo.Column("county", "TEXT", false, 0, null, 1));
                hashMap.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
                hashMap.put("address1", new TableInfo.Column("address1", "TEXT", false, 0, null, 1));
                hashMap.put("address2", new TableInfo.Column("address2", "TEXT", false, 0, null, 1));
                hashMap.put("address3", new TableInfo.Column("address3", "TEXT", false, 0, null, 1));
                hashMap.put("inmate", new TableInfo.Column("inmate", "TEXT", false, 0, null, 1));
                hashMap.put("via", new TableInfo.Column("via", "TEXT", false, 0, null, 1));
                hashMap.put("hidden", new TableInfo.Column("hidden", "TEXT", false, 0, null, 1));
                hashMap.put("numeroCivico", new TableInfo.Column("numeroCivico", "TEXT", false, 0, null, 1));
                hashMap.put("referredOtherText", new TableInfo.Column("referredOtherText", "TEXT", false, 0, null, 1));
                hashMap.put("isPrisonAddress", new TableInfo.Column("isPrisonAddress", "INTEGER", true, 0, null, 1));
                hashMap.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, 1));
                hashMap.put("lastUsed", new TableInfo.Column("lastUsed", "INTEGER", true, 0, null, 1));
                hashMap.put("referredFromId", new TableInfo.Column("referredFromId", "INTEGER", true, 0, null, 1));
                hashMap.put("finish_correctional_facility", new TableInfo.Column("finish_correctional_facility", "INTEGER", true, 0, null, 1));
                // No foreign keys and no indices are expected.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo expectedInfo = new TableInfo("shippingaddress", hashMap, hashSet, hashSet2);
                TableInfo foundInfo = TableInfo.read(db, "shippingaddress");
                // A mismatch, for example a column stored as INTEGER instead of TEXT, returns a
                // failure whose message shows both expected and found tables. RoomOpenHelper then
                // throws instead of opening.
                if (!expectedInfo.equals(foundInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "shippingaddress(com.jallator.shippingaddress.entity.ShippingAddress).\n Expected:\n" + expectedInfo + "\n Found:\n" + foundInfo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b05b95dde6252d78c98058d7cb761f17", "091bfda56286fc93f2bd1d89f3eecafa");
        // Wraps the delegate in a helper from the builder's factory under the configured file
        // name. That factory does the actual opening.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        builder.name(config.name);
        builder.callback(openHelperDelegate);
        SupportSQLiteOpenHelper.Configuration openHelperConfig = builder.build();
        return config.sqliteOpenHelperFactory.create(openHelperConfig);
    }

    @Override
    public final List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations exist, so any version past 1 has no path from an older file
        // here.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps the DAO class to the converters it reports needing, so Room can supply them to it.
        hashMap.put(ShippingAddressDao.class, ShippingAddressDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override // com.jallator.shippingaddress.data.database.ShippingAddressDatabase
    public final ShippingAddressDao getAddressDao() {
        ShippingAddressDaoImpl shippingAddressDaoImpl;
        // Fast path without locking once the DAO exists. The check is repeated inside the lock so
        // two threads cannot build two DAOs.
        if (this.addressDao != null) {
            return this.addressDao;
        }
        synchronized (this) {
            if (this.addressDao == null) {
                this.addressDao = new ShippingAddressDaoImpl(this);
            }
            shippingAddressDaoImpl = this.addressDao;
        }
        return shippingAddressDaoImpl;
    }

    @Override
    public final void clearAllTables() {
        // Refuses to run on the main thread unless main-thread queries were allowed, since the
        // delete and VACUUM block on disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `shippingaddress`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even if the delete throws. When setTransactionSuccessful was not reached,
            // ending the transaction rolls it back.
            super.endTransaction();
            // A full WAL checkpoint copies logged pages into the main file so the VACUUM after it
            // can shrink the file. The cursor is closed at once because only the side effect
            // matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped while a caller still
            // holds an outer one.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }
}
