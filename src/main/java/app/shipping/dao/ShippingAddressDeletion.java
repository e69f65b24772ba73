package app.shipping.dao;

import c3.j_2;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;

import i3.i_2;

public final class ShippingAddressDeletion extends j_2 {
    public ShippingAddressDeletion(ShippingAddressDatabase shippingAddressDatabase) {
        super(shippingAddressDatabase);
    }

    @Override
    public final String createQuery() {
        // Only `id` selects the row, so none of the other fields affect what is deleted.
        return "DELETE FROM `shippingaddress` WHERE `id` = ?";
    }

    @Override
    public final void bind(i_2 statementAdapter, Object obj) {
        // The entity is read only for its id.
        String id = ((ShippingAddress) obj).id;
        if (id == null) {
            statementAdapter.g0(1);
        } else {
            statementAdapter.O(1, id);
        }
    }
}
