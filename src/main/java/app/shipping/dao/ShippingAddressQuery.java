package app.shipping.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.jallator.shippingaddress.entity.ShippingAddress;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row of the query result to a {@link ShippingAddress}.
 */
public final class ShippingAddressQuery implements Callable {
    /**
     * Kept until finalize releases it, so call() can run more than once before the object is
     * collected.
     */
    public final RoomSQLiteQuery query;
    public final ShippingAddressDaoImpl dao;

    public ShippingAddressQuery(ShippingAddressDaoImpl shippingAddressDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = shippingAddressDaoImpl;
        this.query = roomSQLiteQuery;
    }

    /**
     * Returns an ArrayList of ShippingAddress with one entry per row, in cursor order.
     */
    @Override
    public final Object call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.__db, this.query, false, null);
        try {
            // Indexes are resolved once by column name before the loop, so the order of columns in
            // the result does not matter.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "email");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "firstName");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "lastName");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "streetNumber");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "zipCode");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "county");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "country");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "address1");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "address2");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "address3");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "inmate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "via");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(cursor, "numeroCivico");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(cursor, "referredOtherText");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(cursor, "isPrisonAddress");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(cursor, "isDefault");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsed");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(cursor, "referredFromId");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(cursor, "finish_correctional_facility");
            // Sized from the row count. An empty result gives an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                ShippingAddress shippingAddress = new ShippingAddress();
                // A SQL NULL stays null on the entity and is never read as a string.
                shippingAddress.id = cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow);
                shippingAddress.email = cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2);
                shippingAddress.phone = cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3);
                shippingAddress.firstName = cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4);
                shippingAddress.lastName = cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5);
                shippingAddress.displayName = cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6);
                shippingAddress.streetNumber = cursor.isNull(columnIndexOrThrow7) ? null : cursor.getString(columnIndexOrThrow7);
                shippingAddress.zipCode = cursor.isNull(columnIndexOrThrow8) ? null : cursor.getString(columnIndexOrThrow8);
                shippingAddress.city = cursor.isNull(columnIndexOrThrow9) ? null : cursor.getString(columnIndexOrThrow9);
                shippingAddress.state = cursor.isNull(columnIndexOrThrow10) ? null : cursor.getString(columnIndexOrThrow10);
                shippingAddress.county = cursor.isNull(columnIndexOrThrow11) ? null : cursor.getString(columnIndexOrThrow11);
                shippingAddress.country = cursor.isNull(columnIndexOrThrow12) ? null : cursor.getString(columnIndexOrThrow12);
                shippingAddress.address1 = cursor.isNull(columnIndexOrThrow13) ? null : cursor.getString(columnIndexOrThrow13);
                shippingAddress.address2 = cursor.isNull(columnIndexOrThrow14) ? null : cursor.getString(columnIndexOrThrow14);
                shippingAddress.address3 = cursor.isNull(columnIndexOrThrow15) ? null : cursor.getString(columnIndexOrThrow15);
                shippingAddress.inmate = cursor.isNull(columnIndexOrThrow16) ? null : cursor.getString(columnIndexOrThrow16);
                shippingAddress.via = cursor.isNull(columnIndexOrThrow17) ? null : cursor.getString(columnIndexOrThrow17);
                shippingAddress.hidden = cursor.isNull(columnIndexOrThrow18) ? null : cursor.getString(columnIndexOrThrow18);
                shippingAddress.numeroCivico = cursor.isNull(columnIndexOrThrow19) ? null : cursor.getString(columnIndexOrThrow19);
                shippingAddress.referredOtherText = cursor.isNull(columnIndexOrThrow20) ? null : cursor.getString(columnIndexOrThrow20);
                // Flags are stored as integers, and any nonzero value reads as true. This matches
                // the 1 and 0 written by ShippingAddressInsertion.
                shippingAddress.isPrisonAddress = cursor.getInt(columnIndexOrThrow21) != 0;
                shippingAddress.isDefault = cursor.getInt(columnIndexOrThrow22) != 0;
                shippingAddress.lastUsed = cursor.getInt(columnIndexOrThrow23) != 0;
                // Integer columns are read with no null check, unlike the text columns above.
                shippingAddress.referredFromId = cursor.getInt(columnIndexOrThrow24);
                shippingAddress.finish_correctional_facility = cursor.getInt(columnIndexOrThrow25);
                arrayList.add(shippingAddress);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        // The query's release is tied to garbage collection, not to the end of call().
        this.query.release();
    }
}
