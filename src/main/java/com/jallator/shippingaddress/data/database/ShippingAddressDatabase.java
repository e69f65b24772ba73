package com.jallator.shippingaddress.data.database;

import c3.p_2;
import c3.q_2;

import app.core3.AppState;
import app.shipping.dao.ShippingAddressDao;

public abstract class ShippingAddressDatabase extends q_2 {

    /**
     * The file name is built from the app name, e.g. "X" gives "X-shippingAddress-db". Renaming it
     * opens a new, empty database.
     */
    public static final String databaseName = AppState.getAppName().name + "-shippingAddress-db";
    public static ShippingAddressDatabase instance = null;

    /**
     * Builds the database lazily on the first call, against the application context.
     */
    public static ShippingAddressDatabase getInstance() {
        if(instance == null) {
            synchronized (ShippingAddressDatabase.class) {
                if(instance == null) {
                    instance = p_2.databaseBuilder(AppState.getApplication(), ShippingAddressDatabase.class, databaseName).b();
                }
            }
        }
        return instance;
    }

    public abstract ShippingAddressDao getAddressDao();
}
