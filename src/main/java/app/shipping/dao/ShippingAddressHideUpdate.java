/*
 * Reusable statement that marks one shipping address hidden, setting its hidden column to 'Y' for
 * the bound id instead of deleting the row.
 */
package app.shipping.dao;

import androidx.room.SharedSQLiteStatement;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;

public final class ShippingAddressHideUpdate extends SharedSQLiteStatement {
    public ShippingAddressHideUpdate(ShippingAddressDatabase shippingAddressDatabase) {
        super(shippingAddressDatabase);
    }

    @Override
    public final String createQuery() {
        return "update shippingaddress set hidden = 'Y' where id == ?";
    }
}
