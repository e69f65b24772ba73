/*
 * Builds and runs the SQL for shipping addresses in a Room database, wrapping each call in an
 * RxJava source or a LiveData, so the work happens when it is subscribed or observed. The list and
 * count queries bind their arguments when the method is called, not at subscription. Both deletes
 * run their helper inside a transaction. Reads build a RoomSQLiteQuery whose country list expands
 * into one placeholder per entry and map the rows through ShippingAddressQuery.
 */
package app.shipping.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access to the `shippingaddress` table. Deleting by id only hides the row; the list queries
 * leave hidden rows out, while getAddressById returns a row whatever its hidden flag.
 */
public final class ShippingAddressDaoImpl implements ShippingAddressDao {
    public final ShippingAddressDatabase __db;
    public final ShippingAddressInsertion __insertionAdapterOfShippingAddress;
    public final ShippingAddressDeletion __deletionAdapterOfShippingAddress;
    public final ShippingAddressHideUpdate __preparedStmtOfHideAddress;

    public ShippingAddressDaoImpl(ShippingAddressDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfShippingAddress = new ShippingAddressInsertion(db);
        this.__deletionAdapterOfShippingAddress = new ShippingAddressDeletion(db);
        this.__preparedStmtOfHideAddress = new ShippingAddressHideUpdate(db);
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Removes the row of the address's id and emits the number of deleted rows.
     */
    @Override
    public Single<Integer> deleteAddress(ShippingAddress shippingAddress) {
        // The work is deferred to subscription. The transaction commits only when handle returns
        // normally; otherwise endTransaction rolls it back.
        return Single.fromCallable(() -> {
            __db.beginTransaction();
            try {
                int deleted = __deletionAdapterOfShippingAddress.handle(shippingAddress);
                __db.setTransactionSuccessful();
                return deleted;
            } finally {
                __db.endTransaction();
            }
        });
    }

    @Override
    public Completable insertAddresses(ArrayList arrayList) {
        return Completable.fromCallable(new InsertAddressesTask(this, arrayList));
    }

    @Override
    public Completable deleteAddressById(String str) {
        return Completable.fromCallable(() -> {
            // The hide statement is shared, so it is acquired for each call and released in
            // finally, even when the update throws.
            SupportSQLiteStatement statement = __preparedStmtOfHideAddress.acquire();
            // Null has to be bound through bindNull, since SQLite's bindString does not take null.
            if (str == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, str);
            }
            __db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return null;
            } finally {
                __db.endTransaction();
                __preparedStmtOfHideAddress.release(statement);
            }
        });
    }

    @Override
    public Maybe findAddresses(String str, ArrayList shippingModes) {
        ShippingAddressQuery callable = new ShippingAddressQuery(this, addressesQuery(str, shippingModes));
        return Maybe.fromCallable(callable);
    }

    /**
     * Emits the number of visible rows with the id whose country is one of the given countries.
     */
    @Override
    public Maybe<Integer> countAddressesInCountries(String str, ArrayList countries) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT COUNT(*) FROM shippingaddress WHERE id = ? AND country IN (");
        // An empty country list gives IN (), which SQLite treats as false, so the count is 0.
        int size = countries.size();
        StringUtil.appendPlaceholders(sql, size);
        // IFNULL makes a NULL hidden value count as visible; only 'Y' hides a row.
        sql.append(") AND IFNULL(hidden, '') != 'Y'");
        // For two countries the SQL ends in IN (?,?) and the query takes 3 arguments: the id at
        // index 1 and the countries at 2 and 3.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), size + 1);
        bindString(query, 1, str);
        bindAll(query, 2, countries);
        return Maybe.fromCallable(() -> {
            Cursor cursor = DBUtil.query(__db, query, false, null);
            try {
                // COUNT(*) always yields one row, so the 0 fallback only covers an empty cursor.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
                query.release();
            }
        });
    }

    @Override
    public Maybe<ShippingAddress> getAddressById(String str) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM shippingaddress WHERE id = ?", 1);
        bindString(query, 1, str);
        ShippingAddressQuery callable = new ShippingAddressQuery(this, query);
        return Maybe.fromCallable(() -> {
            // ShippingAddressQuery returns a list of rows and only the first is kept. An empty
            // list returns null, which makes the Maybe complete without a value.
            List rows = (List) callable.call();
            return rows.isEmpty() ? null : (ShippingAddress) rows.get(0);
        });
    }

    @Override
    public LiveData observeAddresses(String str, ArrayList shippingMode) {
        ShippingAddressQuery callable = new ShippingAddressQuery(this, addressesQuery(str, shippingMode));
        // The LiveData reruns the query whenever Room reports a change to the shippingaddress
        // table; false means it does not run inside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"shippingaddress"}, false, callable);
    }

    /**
     * The visible rows of the email whose country is one of the given countries.
     */
    private static RoomSQLiteQuery addressesQuery(String email, ArrayList countries) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM shippingaddress WHERE email = ? AND country IN (");
        int size = countries.size();
        StringUtil.appendPlaceholders(sql, size);
        sql.append(") AND IFNULL(hidden, '') != 'Y'");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), size + 1);
        bindString(query, 1, email);
        bindAll(query, 2, countries);
        return query;
    }

    private static void bindString(RoomSQLiteQuery query, int index, String value) {
        if (value == null) {
            query.bindNull(index);
        } else {
            query.bindString(index, value);
        }
    }

    /**
     * Each value is bound as its toString text, in order, so [US, CA] starting at index 2 fills
     * parameters 2 and 3. Null entries bind NULL.
     */
    private static void bindAll(RoomSQLiteQuery query, int firstIndex, ArrayList values) {
        int index = firstIndex;
        for (Object value : values) {
            bindString(query, index, value == null ? null : value.toString());
            index++;
        }
    }
}
