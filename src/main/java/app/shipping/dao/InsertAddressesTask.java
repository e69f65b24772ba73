/*
 * Writes a batch of shipping addresses through the DAO's insertion adapter in one database
 * transaction, wrapped as a Callable that returns null when done.
 */
package app.shipping.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class InsertAddressesTask implements Callable {
    public final List addresses;
    public final ShippingAddressDaoImpl dao;

    public InsertAddressesTask(ShippingAddressDaoImpl shippingAddressDaoImpl, ArrayList arrayList) {
        this.dao = shippingAddressDaoImpl;
        this.addresses = arrayList;
    }

    @Override
    public final Object call() throws Exception {
        this.dao.__db.beginTransaction();
        try {
            this.dao.__insertionAdapterOfShippingAddress.insert(this.addresses);
            // Success is marked only after every row is inserted; if insert throws, endTransaction
            // in the finally block rolls the whole batch back, so no partial list is stored.
            this.dao.__db.setTransactionSuccessful();
        } finally {
            this.dao.__db.endTransaction();
        }
        return null;
    }
}
