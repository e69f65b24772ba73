/*
 * Room adapter that deletes one shipping address row by its id: createQuery supplies the statement
 * and bind fills its single placeholder from the entity passed in.
 */
package app.shipping.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ShippingAddressDeletion extends EntityDeletionOrUpdateAdapter {
    public ShippingAddressDeletion(ShippingAddressDatabase shippingAddressDatabase) {
        super(shippingAddressDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `shippingaddress` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statementAdapter, Object obj) {
        String id = ((ShippingAddress) obj).id;
        // A null id binds SQL NULL, and since id = NULL is never true in SQL, such an entity
        // deletes no row.
        if (id == null) {
            statementAdapter.bindNull(1);
        } else {
            statementAdapter.bindString(1, id);
        }
    }
}
