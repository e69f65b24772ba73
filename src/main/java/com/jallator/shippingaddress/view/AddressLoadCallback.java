package com.jallator.shippingaddress.view;

/**
 * Holds the activity and the address id used to open the matching address screen
 * once the addresses are loaded.
 */
public final class AddressLoadCallback implements ShippingAddressManager.AddressLoadListener {

    /**
     * resetAndNavigate casts the pending listener to this class and uses this activity's view
     * model and navigation.
     */
    public final ShippingAddressActivity activity;
    public final String addressId;

    /**
     * Constructor to initialize the address load listener.
     *
     * @param activity The ShippingAddressActivity instance
     * @param addressId The address identifier
     */
    public AddressLoadCallback(ShippingAddressActivity activity, String addressId) {
        this.activity = activity;
        this.addressId = addressId;
    }
}
