/*
 * Keeps one lazily built Room database per process and hands out its address DAO. The database
 * file is named from the app name plus a fixed suffix.
 */
package com.jallator.shippingaddress.data.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.core3.AppState;
import app.shipping.dao.ShippingAddressDao;

public abstract class ShippingAddressDatabase extends RoomDatabase {

    /**
     * Computed once when the class loads, so AppState must already know the app name by then.
     */
    public static final String databaseName = AppState.getAppName().name() + "-shippingAddress-db";
    public static volatile ShippingAddressDatabase instance = null;

    /**
     * Double-checked locking. The volatile field lets the unlocked check skip the lock once the
     * database exists, and the second check stops two threads from building two databases.
     */
    public static ShippingAddressDatabase getInstance() {
        if(instance == null) {
            synchronized (ShippingAddressDatabase.class) {
                if(instance == null) {
                    instance = Room.databaseBuilder(AppState.getApplication(), ShippingAddressDatabase.class, databaseName).build();
                }
            }
        }
        return instance;
    }

    public abstract ShippingAddressDao getAddressDao();
}
