/*
 * Gets picked or cancelled addresses and may supply a prison verifier.
 */
package address;

import com.jallator.shippingaddress.entity.ShippingAddress;

public interface AddressSelectCallback {

    PrisonVerifyCallback getVerifyCallback();

    void onAddressGot(ShippingAddress address);

    void onCancelAddressSelect(ShippingAddress address);
}
