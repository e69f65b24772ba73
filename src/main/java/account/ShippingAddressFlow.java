package account;

import android.app.Activity;
import android.text.TextUtils;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;

import address.AddressCallbackRegistry;
import address.advertisement.AdvertisementData;
import app.core.ApiClient;
import app.core3.LocaleHelper;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import address.AddressManager;
import address.AddressSelectCallback;
import listeners.AddressSelectionListener;

/**
 * The user's shipping address book as checkout sees it: which stored address is selected, and the
 * address screens that let the user pick, add or verify one. The addresses themselves live in the
 * address database that AddressManager reads.
 */
public final class ShippingAddressFlow {

    /** The address the user picked last; null until one is picked. */
    private static String selectedAddressId;

    /** The address book screens' list; null until first read. */
    private ArrayList<ShippingAddress> addresses;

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

    /** The account's addresses as the address book screens list them; read from the database once. */
    @SuppressWarnings("unchecked")
    public ArrayList<ShippingAddress> getAddresses() {
        if (addresses == null) {
            ArrayList countries = ShippingAddressManager.getCountryVariants(LocaleHelper.getCountry());
            List<ShippingAddress> stored = (List<ShippingAddress>) ShippingAddressDatabase.getInstance().getAddressDao()
                    .findAddresses(AccountManager.getEmail(), countries).subscribeOn(Schedulers.io()).blockingGet();
            addresses = stored != null ? new ArrayList<>(stored) : new ArrayList<>();
        }
        return addresses;
    }

    /** Replaces the list with the server's answer; save() stores it. */
    public void setAddresses(JSONArray json) {
        ArrayList<ShippingAddress> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(ShippingAddress.obtain(AccountManager.getEmail(), json.optJSONObject(i)));
        }
        addresses = list;
    }

    public void save() {
        ShippingAddressDatabase.getInstance().getAddressDao().insertAddresses(getAddresses())
                .subscribeOn(Schedulers.io()).blockingAwait();
    }

    /** The default address, else the first one; null for an empty book. */
    public ShippingAddress getDefaultAddress() {
        for (ShippingAddress address : getAddresses()) {
            if (address.isDefault) {
                return address;
            }
        }
        return getAddresses().isEmpty() ? null : getAddresses().get(0);
    }

    public void setDefaultAddress(String addressId) {
        for (ShippingAddress address : getAddresses()) {
            address.isDefault = TextUtils.equals(addressId, address.id);
        }
    }

    /** Takes the address out of the list and the database; deleteAddress tells the server. */
    public void removeAddress(ShippingAddress address) {
        getAddresses().remove(address);
        ShippingAddressDatabase.getInstance().getAddressDao().deleteAddressById(address.id)
                .subscribeOn(Schedulers.io()).blockingAwait();
    }

    public void deleteAddress(String addressId, ApiClient.ApiCallback callback) {
        HashMap<String, String> queryMap = ApiClient.getMethodNameQueryMap("customer.delete_address");
        HashMap<String, String> params = new HashMap<>();
        ApiClient.addSessionKeyIfHave(params);
        params.put("id", addressId);
        ApiClient.postRequest2(queryMap, params, callback);
    }

    /**
     * The callback that takes the address screen's result into checkout. From the prints cart it is
     * the cart's own listener, as ShoppingCartActivity.selectAddress registers it (a correctional
     * facility's address then opens the photo review); elsewhere the address goes on to the upload.
     */
    public AddressSelectCallback createSelectionCallback(Activity activity, boolean fromCart) {
        if (fromCart && activity instanceof ShoppingCartActivity) {
            return new AddressSelectionListener((ShoppingCartActivity) activity);
        }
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

    /**
     * Puts the remote custom-message (personal note) banner on the address review page while it
     * is switched on; returns whether it did.
     */
    public boolean showAdBannerIfEligible(Activity activity) {
        BannerConfig info = RemoteConfig.getPersonalNoteInfo();
        if (info == null || !info.enabled) {
            return false;
        }
        AdvertisementData ad = new AdvertisementData();
        ad.title = info.title;
        ad.content = info.description;
        ad.actionText = info.buttonTitle;
        ad.skipText = info.continueButtonTitle;
        ad.imageUrl = info.banner;
        AddressCallbackRegistry.setADContent(ad);
        return true;
    }

    /** Checks the address with the address service; a valid one opens the list to confirm it. With no address yet the user picks one. */
    public void verifyAddress(Activity activity, ShippingAddress address) {
        if (address == null) {
            showAddressSelectionScreen(activity);
            return;
        }
        ShippingAddressManager.getInstance().validateAddress(address, new AddressUploadCallback(this, activity), null, false);
    }
}
