package account;

import android.app.Activity;
import android.text.TextUtils;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;

import address.AddressManager;
import address.AddressSelectCallback;

/**
 * The user's shipping address book as checkout sees it: which stored address is selected, and the
 * address screens that let the user pick, add or verify one. The addresses themselves live in the
 * address database that AddressManager reads.
 */
public final class ShippingAddressFlow {

    /** The address the user picked last; null until one is picked. */
    private static String selectedAddressId;

    public static void setSelectedAddressId(String addressId) {
        selectedAddressId = addressId;
    }

    public static String getSelectedAddressId() {
        return selectedAddressId;
    }

    /**
     * The picked address while it still exists; otherwise the preferred address of the account's
     * e-mail (default, then last used, then first), or null.
     */
    public static ShippingAddress getCurrentAddress() {
        if (!TextUtils.isEmpty(selectedAddressId)) {
            ShippingAddress selected = AddressManager.getAddressById(selectedAddressId);
            if (selected != null) {
                return selected;
            }
        }
        String email = AccountManager.getEmail();
        return TextUtils.isEmpty(email) ? null : AddressManager.findPreferredAddress(email);
    }

    public static String getCurrentAddressId() {
        ShippingAddress current = getCurrentAddress();
        return current != null ? current.id : null;
    }

    public ShippingAddress getSelectedAddress() {
        return getCurrentAddress();
    }

    public ShippingAddress getAddressById(String addressId) {
        return AddressManager.getAddressById(addressId);
    }

    /**
     * The callback that takes the address screen's result into checkout. The second argument is
     * accepted for the callers' form; the result handling is the same either way.
     */
    public AddressSelectCallback createSelectionCallback(Activity activity, boolean fromCart) {
        return new ShippingAddressCallback(this, activity);
    }

    /** Opens the address list to pick the shipping address. */
    public void showAddressSelectionScreen(Activity activity) {
        showAddressSelection(activity, false);
    }

    public void showAddressSelection(Activity activity, boolean fromCart) {
        AddressManager.getInstance().openManageAddress(activity, null, false, false, createSelectionCallback(activity, fromCart));
    }

    /** Goes on to checkout with the current address, as if it was picked on the address screen. */
    public void proceedToCheckout(Activity activity) {
        createSelectionCallback(activity, true).onAddressGot(getCurrentAddress());
    }

    /** Checks the address with the address service; a valid one opens the list to confirm it. */
    public void verifyAddress(Activity activity, ShippingAddress address) {
        ShippingAddressManager.getInstance().validateAddress(address, new AddressUploadCallback(this, activity), null, address.isPrisonAddress);
    }
}
