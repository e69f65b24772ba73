package app.shipping.dao;

import c3.k_2;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;

import i3.i_2;

/**
 * Binds every ShippingAddress field to the 25 placeholders of the insert statement.
 */
public final class ShippingAddressInsertion extends k_2 {
    public ShippingAddressInsertion(ShippingAddressDatabase shippingAddressDatabase) {
        super(shippingAddressDatabase);
    }

    @Override
    public final String createQuery() {
        // A row that breaks a uniqueness constraint of the table replaces the existing row instead
        // of failing the insert. The column order here fixes the placeholder numbers used in
        // bind().
        return "INSERT OR REPLACE INTO `shippingaddress` (`id`,`email`,`phone`,`firstName`,`lastName`,`displayName`,`streetNumber`,`zipCode`,`city`,`state`,`county`,`country`,`address1`,`address2`,`address3`,`inmate`,`via`,`hidden`,`numeroCivico`,`referredOtherText`,`isPrisonAddress`,`isDefault`,`lastUsed`,`referredFromId`,`finish_correctional_facility`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(i_2 statementAdapter, Object obj) {
        // Placeholder numbers are 1-based and follow the column list in createQuery(). Adding or
        // moving a column means renumbering every call below.
        ShippingAddress shippingAddress = (ShippingAddress) obj;
        String id = shippingAddress.id;
        // Each of the twenty text fields takes one of two branches depending on null. Its position
        // is bound either way, so a replace never keeps an old value for that column.
        if (id == null) {
            statementAdapter.g0(1);
        } else {
            statementAdapter.O(1, id);
        }
        String email = shippingAddress.email;
        if (email == null) {
            statementAdapter.g0(2);
        } else {
            statementAdapter.O(2, email);
        }
        String phone = shippingAddress.phone;
        if (phone == null) {
            statementAdapter.g0(3);
        } else {
            statementAdapter.O(3, phone);
        }
        String firstName = shippingAddress.firstName;
        if (firstName == null) {
            statementAdapter.g0(4);
        } else {
            statementAdapter.O(4, firstName);
        }
        String lastName = shippingAddress.lastName;
        if (lastName == null) {
            statementAdapter.g0(5);
        } else {
            statementAdapter.O(5, lastName);
        }
        String displayName = shippingAddress.displayName;
        if (displayName == null) {
            statementAdapter.g0(6);
        } else {
            statementAdapter.O(6, displayName);
        }
        String streetNumber = shippingAddress.streetNumber;
        if (streetNumber == null) {
            statementAdapter.g0(7);
        } else {
            statementAdapter.O(7, streetNumber);
        }
        String zipCode = shippingAddress.zipCode;
        if (zipCode == null) {
            statementAdapter.g0(8);
        } else {
            statementAdapter.O(8, zipCode);
        }
        String city = shippingAddress.city;
        if (city == null) {
            statementAdapter.g0(9);
        } else {
            statementAdapter.O(9, city);
        }
        String state = shippingAddress.state;
        if (state == null) {
            statementAdapter.g0(10);
        } else {
            statementAdapter.O(10, state);
        }
        String county = shippingAddress.county;
        if (county == null) {
            statementAdapter.g0(11);
        } else {
            statementAdapter.O(11, county);
        }
        String country = shippingAddress.country;
        if (country == null) {
            statementAdapter.g0(12);
        } else {
            statementAdapter.O(12, country);
        }
        String address1 = shippingAddress.address1;
        if (address1 == null) {
            statementAdapter.g0(13);
        } else {
            statementAdapter.O(13, address1);
        }
        String address2 = shippingAddress.address2;
        if (address2 == null) {
            statementAdapter.g0(14);
        } else {
            statementAdapter.O(14, address2);
        }
        String address3 = shippingAddress.address3;
        if (address3 == null) {
            statementAdapter.g0(15);
        } else {
            statementAdapter.O(15, address3);
        }
        String inmate = shippingAddress.inmate;
        if (inmate == null) {
            statementAdapter.g0(16);
        } else {
            statementAdapter.O(16, inmate);
        }
        String via = shippingAddress.via;
        if (via == null) {
            statementAdapter.g0(17);
        } else {
            statementAdapter.O(17, via);
        }
        String hidden = shippingAddress.hidden;
        if (hidden == null) {
            statementAdapter.g0(18);
        } else {
            statementAdapter.O(18, hidden);
        }
        String numeroCivico = shippingAddress.numeroCivico;
        if (numeroCivico == null) {
            statementAdapter.g0(19);
        } else {
            statementAdapter.O(19, numeroCivico);
        }
        String referredOtherText = shippingAddress.referredOtherText;
        if (referredOtherText == null) {
            statementAdapter.g0(20);
        } else {
            statementAdapter.O(20, referredOtherText);
        }
        // Booleans are written as 1 or 0. ShippingAddressQuery reads any nonzero value back as
        // true.
        statementAdapter.T(21, shippingAddress.isPrisonAddress ? 1 : 0);
        statementAdapter.T(22, shippingAddress.isDefault ? 1 : 0);
        statementAdapter.T(23, shippingAddress.lastUsed ? 1 : 0);
        // The int fields are widened to long, which loses no value.
        statementAdapter.T(24, (long) shippingAddress.referredFromId);
        statementAdapter.T(25, (long) shippingAddress.finish_correctional_facility);
    }
}
