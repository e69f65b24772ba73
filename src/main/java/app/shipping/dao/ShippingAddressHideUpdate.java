package app.shipping.dao;

import c3.x_2;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;

public final class ShippingAddressHideUpdate extends x_2 {
    public ShippingAddressHideUpdate(ShippingAddressDatabase shippingAddressDatabase) {
        super(shippingAddressDatabase);
    }

    @Override
    public final String createQuery() {
        // Hides the row instead of deleting it. In SQLite `==` is plain equality, and the single
        // placeholder is the id.
        return "update shippingaddress set hidden = 'Y' where id == ?";
    }
}
