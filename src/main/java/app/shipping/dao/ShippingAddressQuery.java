/*
 * Runs a prepared Room query on the DAO's database and turns each result row into a
 * ShippingAddress, returning them together as an ArrayList. Column positions are looked up by name
 * once before the loop and reused for every row. The cursor is closed whether mapping succeeds or
 * throws, and the query object is released only when this Callable is finalized, so the same task
 * can run the query more than once.
 */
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
     * Held for the life of this task and released in finalize, so it must stay unreleased while
     * call may still run.
     */
    public final RoomSQLiteQuery query;
    public final ShippingAddressDaoImpl dao;

    public ShippingAddressQuery(ShippingAddressDaoImpl shippingAddressDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = shippingAddressDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.__db, this.query, false, null);
        try {
            // getColumnIndexOrThrow throws if the result lacks any of these 25 columns, so only a
            // query that selects every entity column works with this mapper.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int emailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "email");
            int phoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
            int firstNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "firstName");
            int lastNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastName");
            int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            int streetNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "streetNumber");
            int zipCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zipCode");
            int cityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "city");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int countyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "county");
            int countryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country");
            int address1Index = CursorUtil.getColumnIndexOrThrow(cursor, "address1");
            int address2Index = CursorUtil.getColumnIndexOrThrow(cursor, "address2");
            int address3Index = CursorUtil.getColumnIndexOrThrow(cursor, "address3");
            int inmateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "inmate");
            int viaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "via");
            int hiddenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
            int numeroCivicoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numeroCivico");
            int referredOtherTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "referredOtherText");
            int isPrisonAddressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isPrisonAddress");
            int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDefault");
            int lastUsedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsed");
            int referredFromIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "referredFromId");
            int finishCorrectionalFacilityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "finish_correctional_facility");
            // getCount sizes the list up front; for a result of three rows it allocates capacity 3
            // and the loop then adds three entries.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            // The cursor starts before the first row, so moveToNext reaches each row in turn; an
            // empty result skips the loop and returns an empty list, never null.
            while (cursor.moveToNext()) {
                ShippingAddress shippingAddress = new ShippingAddress();
                // Each text column checks isNull first so a SQL NULL becomes a Java null; this
                // mirrors the bindNull calls in the insertion adapter.
                shippingAddress.id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                shippingAddress.email = cursor.isNull(emailIndex) ? null : cursor.getString(emailIndex);
                shippingAddress.phone = cursor.isNull(phoneIndex) ? null : cursor.getString(phoneIndex);
                shippingAddress.firstName = cursor.isNull(firstNameIndex) ? null : cursor.getString(firstNameIndex);
                shippingAddress.lastName = cursor.isNull(lastNameIndex) ? null : cursor.getString(lastNameIndex);
                shippingAddress.displayName = cursor.isNull(displayNameIndex) ? null : cursor.getString(displayNameIndex);
                shippingAddress.streetNumber = cursor.isNull(streetNumberIndex) ? null : cursor.getString(streetNumberIndex);
                shippingAddress.zipCode = cursor.isNull(zipCodeIndex) ? null : cursor.getString(zipCodeIndex);
                shippingAddress.city = cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex);
                shippingAddress.state = cursor.isNull(stateIndex) ? null : cursor.getString(stateIndex);
                shippingAddress.county = cursor.isNull(countyIndex) ? null : cursor.getString(countyIndex);
                shippingAddress.country = cursor.isNull(countryIndex) ? null : cursor.getString(countryIndex);
                shippingAddress.address1 = cursor.isNull(address1Index) ? null : cursor.getString(address1Index);
                shippingAddress.address2 = cursor.isNull(address2Index) ? null : cursor.getString(address2Index);
                shippingAddress.address3 = cursor.isNull(address3Index) ? null : cursor.getString(address3Index);
                shippingAddress.inmate = cursor.isNull(inmateIndex) ? null : cursor.getString(inmateIndex);
                shippingAddress.via = cursor.isNull(viaIndex) ? null : cursor.getString(viaIndex);
                shippingAddress.hidden = cursor.isNull(hiddenIndex) ? null : cursor.getString(hiddenIndex);
                shippingAddress.numeroCivico = cursor.isNull(numeroCivicoIndex) ? null : cursor.getString(numeroCivicoIndex);
                shippingAddress.referredOtherText = cursor.isNull(referredOtherTextIndex) ? null : cursor.getString(referredOtherTextIndex);
                // Flags stored as 1 or 0 come back as booleans; any nonzero value, such as 2,
                // reads as true, and 0 reads as false.
                shippingAddress.isPrisonAddress = cursor.getInt(isPrisonAddressIndex) != 0;
                shippingAddress.isDefault = cursor.getInt(isDefaultIndex) != 0;
                shippingAddress.lastUsed = cursor.getInt(lastUsedIndex) != 0;
                // Numeric columns are read with getInt and no isNull check, unlike the text
                // columns above.
                shippingAddress.referredFromId = cursor.getInt(referredFromIdIndex);
                shippingAddress.finish_correctional_facility = cursor.getInt(finishCorrectionalFacilityIndex);
                arrayList.add(shippingAddress);
            }
            return arrayList;
        } finally {
            // Closing in finally frees the cursor even when a getColumnIndexOrThrow call or a row
            // mapping throws partway through.
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        // release hands the RoomSQLiteQuery back to Room for reuse; doing it here keeps the query
        // valid for every call made while this Callable is still reachable.
        this.query.release();
    }
}
