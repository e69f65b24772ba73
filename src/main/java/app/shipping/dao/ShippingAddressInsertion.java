/*
 * Room insertion adapter for shipping addresses: createQuery yields an INSERT OR REPLACE covering
 * 25 columns, and bind copies one entity's fields into the matching placeholders. Because of OR
 * REPLACE, a row that conflicts with a unique constraint replaces the stored row instead of making
 * the insert fail. InsertAddressesTask drives this adapter with a whole list inside one
 * transaction, so bind runs once per address against the same compiled statement.
 */
package app.shipping.dao;

import androidx.room.EntityInsertionAdapter;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ShippingAddressInsertion extends EntityInsertionAdapter {
    public ShippingAddressInsertion(ShippingAddressDatabase shippingAddressDatabase) {
        super(shippingAddressDatabase);
    }

    @Override
    public final String createQuery() {
        // Placeholder order must match the column list exactly: bind writes by position 1 to 25,
        // so adding, removing or reordering a column means changing both this string and every
        // index in bind, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `shippingaddress` (`id`,`email`,`phone`,`firstName`,`lastName`,`displayName`,`streetNumber`,`zipCode`,`city`,`state`,`county`,`country`,`address1`,`address2`,`address3`,`inmate`,`via`,`hidden`,`numeroCivico`,`referredOtherText`,`isPrisonAddress`,`isDefault`,`lastUsed`,`referredFromId`,`finish_correctional_facility`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statementAdapter, Object obj) {
        // The cast assumes the adapter is only handed ShippingAddress objects; any other type
        // throws ClassCastException before anything is bound.
        ShippingAddress shippingAddress = (ShippingAddress) obj;
        String id = shippingAddress.id;
        // Each nullable String field binds SQL NULL when absent and its text otherwise; the same
        // pattern repeats for positions 1 through 20, one field per placeholder.
        if (id == null) {
            statementAdapter.bindNull(1);
        } else {
            statementAdapter.bindString(1, id);
        }
        String email = shippingAddress.email;
        if (email == null) {
            statementAdapter.bindNull(2);
        } else {
            statementAdapter.bindString(2, email);
        }
        String phone = shippingAddress.phone;
        if (phone == null) {
            statementAdapter.bindNull(3);
        } else {
            statementAdapter.bindString(3, phone);
        }
        String firstName = shippingAddress.firstName;
        if (firstName == null) {
            statementAdapter.bindNull(4);
        } else {
            statementAdapter.bindString(4, firstName);
        }
        String lastName = shippingAddress.lastName;
        if (lastName == null) {
            statementAdapter.bindNull(5);
        } else {
            statementAdapter.bindString(5, lastName);
        }
        String displayName = shippingAddress.displayName;
        if (displayName == null) {
            statementAdapter.bindNull(6);
        } else {
            statementAdapter.bindString(6, displayName);
        }
        String streetNumber = shippingAddress.streetNumber;
        if (streetNumber == null) {
            statementAdapter.bindNull(7);
        } else {
            statementAdapter.bindString(7, streetNumber);
        }
        String zipCode = shippingAddress.zipCode;
        if (zipCode == null) {
            statementAdapter.bindNull(8);
        } else {
            statementAdapter.bindString(8, zipCode);
        }
        String city = shippingAddress.city;
        if (city == null) {
            statementAdapter.bindNull(9);
        } else {
            statementAdapter.bindString(9, city);
        }
        String state = shippingAddress.state;
        if (state == null) {
            statementAdapter.bindNull(10);
        } else {
            statementAdapter.bindString(10, state);
        }
        String county = shippingAddress.county;
        if (county == null) {
            statementAdapter.bindNull(11);
        } else {
            statementAdapter.bindString(11, county);
        }
        String country = shippingAddress.country;
        if (country == null) {
            statementAdapter.bindNull(12);
        } else {
            statementAdapter.bindString(12, country);
        }
        String address1 = shippingAddress.address1;
        if (address1 == null) {
            statementAdapter.bindNull(13);
        } else {
            statementAdapter.bindString(13, address1);
        }
        String address2 = shippingAddress.address2;
        if (address2 == null) {
            statementAdapter.bindNull(14);
        } else {
            statementAdapter.bindString(14, address2);
        }
        String address3 = shippingAddress.address3;
        if (address3 == null) {
            statementAdapter.bindNull(15);
        } else {
            statementAdapter.bindString(15, address3);
        }
        String inmate = shippingAddress.inmate;
        if (inmate == null) {
            statementAdapter.bindNull(16);
        } else {
            statementAdapter.bindString(16, inmate);
        }
        String via = shippingAddress.via;
        if (via == null) {
            statementAdapter.bindNull(17);
        } else {
            statementAdapter.bindString(17, via);
        }
        // hidden is bound as whatever text the entity holds, so re-inserting an entity can
        // overwrite the 'Y' that the hide update writes into this same column.
        String hidden = shippingAddress.hidden;
        if (hidden == null) {
            statementAdapter.bindNull(18);
        } else {
            statementAdapter.bindString(18, hidden);
        }
        String numeroCivico = shippingAddress.numeroCivico;
        if (numeroCivico == null) {
            statementAdapter.bindNull(19);
        } else {
            statementAdapter.bindString(19, numeroCivico);
        }
        String referredOtherText = shippingAddress.referredOtherText;
        if (referredOtherText == null) {
            statementAdapter.bindNull(20);
        } else {
            statementAdapter.bindString(20, referredOtherText);
        }
        // SQLite has no boolean type, so each flag is stored as the integer 1 or 0; the query
        // mapper reads any nonzero value back as true, making true survive a round trip.
        statementAdapter.bindLong(21, shippingAddress.isPrisonAddress ? 1 : 0);
        statementAdapter.bindLong(22, shippingAddress.isDefault ? 1 : 0);
        statementAdapter.bindLong(23, shippingAddress.lastUsed ? 1 : 0);
        // referredFromId and finish_correctional_facility are cast to long for bindLong with no
        // null check, so each always binds a number, for example 7 is stored as 7.
        statementAdapter.bindLong(24, (long) shippingAddress.referredFromId);
        statementAdapter.bindLong(25, (long) shippingAddress.finish_correctional_facility);
    }
}
