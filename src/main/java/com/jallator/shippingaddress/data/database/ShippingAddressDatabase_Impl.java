package com.jallator.shippingaddress.data.database;

import androidx.annotation.NonNull;

import c3.h_2;
import c3.n_2;
import c3.q_2;
import c3.s_2;

import app.shipping.dao.ShippingAddressDao;
import app.shipping.dao.ShippingAddressDaoImpl;

import i3.e;
import i3.f_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShippingAddressDatabase_Impl extends ShippingAddressDatabase {
    public volatile ShippingAddressDaoImpl addressDao;

    @Override // c3.q_2
    public final n_2 createInvalidationTracker() {
        // Tracks only the shippingaddress table, with no shadow tables or views.
        return new n_2(this, new HashMap(0), new HashMap(0), "shippingaddress");
    }

    @Override // c3.q_2
    public final f_2 createOpenHelper(h_2 config) {
        // Schema version 1. The identity hash passed below must equal the one written into
        // room_master_table at creation.
        s_2 openHelperDelegate = new s_2(config, new s_2.a_2(1) {
            @Override
            public final void createAllTables(e db) {
                // Column names, types and NOT NULL flags must match onValidateSchema exactly, or
                // opening fails validation.
                db.h("CREATE TABLE IF NOT EXISTS `shippingaddress` (`id` TEXT NOT NULL, `email` TEXT, `phone` TEXT, `firstName` TEXT, `lastName` TEXT, `displayName` TEXT, `streetNumber` TEXT, `zipCode` TEXT, `city` TEXT, `state` TEXT, `county` TEXT, `country` TEXT, `address1` TEXT, `address2` TEXT, `address3` TEXT, `inmate` TEXT, `via` TEXT, `hidden` TEXT, `numeroCivico` TEXT, `referredOtherText` TEXT, `isPrisonAddress` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `lastUsed` INTEGER NOT NULL, `referredFromId` INTEGER NOT NULL, `finish_correctional_facility` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.h("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the schema identity hash that is checked on later opens.
                db.h("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b05b95dde6252d78c98058d7cb761f17')");
            }

            @Override
            public final void dropAllTables(e db) {
                db.h("DROP TABLE IF EXISTS `shippingaddress`");
                List<q_2.b_2> list = ShippingAddressDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ShippingAddressDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onCreate(e db) {
                List<q_2.b_2> list = ShippingAddressDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ShippingAddressDatabase_Impl.this.mCallbacks.get(i).getClass();
                    }
                }
            }

            @Override
            public final void onOpen(e db) {
                // The database must be stored before the invalidation tracker is set up and before
                // callbacks see it.
                ShippingAddressDatabase_Impl.this.mDatabase = db;
                ShippingAddressDatabase_Impl.this.internalInitInvalidationTracker(db);
                List<q_2.b_2> list = ShippingAddressDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ShippingAddressDatabase_Impl.this.mCallbacks.get(i).a(db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(e db) {
                // Removes FTS sync triggers before any migration runs.
                f3.b_2.dropFtsSyncTriggers(db);
            }

            @Override
            public final void onPostMigrate(e db) {
            }

            @Override
            public final s_2.b_2 onValidateSchema(e db) {
                // 25 expected columns. The fourth argument is the primary-key position: 1 for id,
                // 0 for all others.
                HashMap hashMap = new HashMap(25);
                hashMap.put("id", new f3.e.a_2("id", "TEXT", true, 1, null, 1));
                hashMap.put("email", new f3.e.a_2("email", "TEXT", false, 0, null, 1));
                hashMap.put("phone", new f3.e.a_2("phone", "TEXT", false, 0, null, 1));
                hashMap.put("firstName", new f3.e.a_2("firstName", "TEXT", false, 0, null, 1));
                hashMap.put("lastName", new f3.e.a_2("lastName", "TEXT", false, 0, null, 1));
                hashMap.put("displayName", new f3.e.a_2("displayName", "TEXT", false, 0, null, 1));
                hashMap.put("streetNumber", new f3.e.a_2("streetNumber", "TEXT", false, 0, null, 1));
                hashMap.put("zipCode", new f3.e.a_2("zipCode", "TEXT", false, 0, null, 1));
                hashMap.put("city", new f3.e.a_2("city", "TEXT", false, 0, null, 1));
                hashMap.put("state", new f3.e.a_2("state", "TEXT", false, 0, null, 1));
                hashMap.put("county", new f3.e.a_2("county", "TEXT", false, 0, null, 1));
                hashMap.put("country", new f3.e.a_2("country", "TEXT", false, 0, null, 1));
                hashMap.put("address1", new f3.e.a_2("address1", "TEXT", false, 0, null, 1));
                hashMap.put("address2", new f3.e.a_2("address2", "TEXT", false, 0, null, 1));
                hashMap.put("address3", new f3.e.a_2("address3", "TEXT", false, 0, null, 1));
                hashMap.put("inmate", new f3.e.a_2("inmate", "TEXT", false, 0, null, 1));
                hashMap.put("via", new f3.e.a_2("via", "TEXT", false, 0, null, 1));
                hashMap.put("hidden", new f3.e.a_2("hidden", "TEXT", false, 0, null, 1));
                hashMap.put("numeroCivico", new f3.e.a_2("numeroCivico", "TEXT", false, 0, null, 1));
                hashMap.put("referredOtherText", new f3.e.a_2("referredOtherText", "TEXT", false, 0, null, 1));
                hashMap.put("isPrisonAddress", new f3.e.a_2("isPrisonAddress", "INTEGER", true, 0, null, 1));
                hashMap.put("isDefault", new f3.e.a_2("isDefault", "INTEGER", true, 0, null, 1));
                hashMap.put("lastUsed", new f3.e.a_2("lastUsed", "INTEGER", true, 0, null, 1));
                hashMap.put("referredFromId", new f3.e.a_2("referredFromId", "INTEGER", true, 0, null, 1));
                hashMap.put("finish_correctional_facility", new f3.e.a_2("finish_correctional_facility", "INTEGER", true, 0, null, 1));
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                f3.e expectedInfo = new f3.e("shippingaddress", hashMap, hashSet, hashSet2);
                f3.e foundInfo = f3.e.read(db, "shippingaddress");
                // Any difference, such as a missing column or a changed nullability, reports
                // failure with both schemas in the message.
                if (!expectedInfo.equals(foundInfo)) {
                    return new s_2.b_2(false, "shippingaddress(com.jallator.shippingaddress.entity.ShippingAddress).\n Expected:\n" + expectedInfo + "\n Found:\n" + foundInfo);
                }
                return new s_2.b_2(true, null);
            }
        }, "b05b95dde6252d78c98058d7cb761f17", "091bfda56286fc93f2bd1d89f3eecafa");
        f_2.b_2.a_2 builder = f_2.b_2.builder(config.b);
        builder.b = config.c;
        builder.c = openHelperDelegate;
        f_2.b_2 openHelperConfig = builder.a();
        // The open helper is created by the factory from the configuration, using the delegate
        // above.
        return config.a.b(openHelperConfig);
    }

    @Override // c3.q_2
    public final List<d3.b_2> getAutoMigrations(@NonNull Map<Class<? extends d3.a_2>, d3.a_2> autoMigrationSpecsMap) {
        // No automatic migrations are defined, so schema changes need an explicit migration or a
        // new database.
        return Arrays.asList(new d3.b_2[0]);
    }

    @Override // c3.q_2
    public final Set<Class<? extends d3.a_2>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // c3.q_2
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Registers the converters the DAO declares so they can be supplied when the DAO is built.
        hashMap.put(ShippingAddressDao.class, ShippingAddressDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override // com.jallator.shippingaddress.data.database.ShippingAddressDatabase
    public final ShippingAddressDao getAddressDao() {
        // Double-checked lazy creation. The volatile field lets the fast path skip the lock once
        // the DAO exists.
        ShippingAddressDaoImpl shippingAddressDaoImpl;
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

    @Override // c3.q_2
    public final void clearAllTables() {
        // Deleting rows does disk I/O, so this is rejected on the main thread.
        super.assertNotMainThread();
        e db = super.getOpenHelper().Y();
        try {
            super.beginTransaction();
            db.h("DELETE FROM `shippingaddress`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoints the write-ahead log after the delete. The returned cursor is closed
            // right away.
            db.Z("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.i0()) {
                db.h("VACUUM");
            }
        }
    }
}
