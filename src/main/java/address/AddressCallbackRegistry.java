/*
 * Keeps static, process-wide address callbacks keyed by a source string, which AddressManager
 * builds from the caller's class via Class.toString. Address-select callbacks and advertisement
 * callbacks live in two separate maps. Every dispatch method looks its callback up by source and
 * does nothing when none is registered, and release drops both entries for a source. Beside the
 * maps it holds single shared values: the last edited address, the advertisement data, an
 * outside-selected address id and the prison-rule listener, each replaced by its setter.
 */
package address;

import android.app.Activity;

import com.jallator.shippingaddress.entity.ShippingAddress;

import java.util.HashMap;

import address.advertisement.AdvertisementData;
import app.core3.LocaleHelper;

public final class AddressCallbackRegistry {
    /**
     * A second setCallback for the same source replaces the first, so each source has at most one
     * select callback.
     */
    public static final HashMap<String, AddressSelectCallback> prisonCallbacks = new HashMap<>();
    public static final HashMap<String, AdvertisementCallback> adCallbacks = new HashMap<>();
    // last address to be edited
    public static ShippingAddress lastEditAddress;
    // advertisement content
    public static AdvertisementData addressAdvertisement;
    /**
     * Id chosen outside this flow; AddressManager.findPreferredAddress tries it before falling
     * back to the stored addresses.
     */
    public static String outsideSelectId;
    public static ConfirmCallback prisonRuleListener;

    public static void setCallback(String source, AddressSelectCallback callback) {
        prisonCallbacks.put(source, callback);
    }

    public static void setADCallback(String source, AdvertisementCallback adCallback) {
        adCallbacks.put(source, adCallback);
    }

    public static void setLastEditAddress(ShippingAddress address) {
        lastEditAddress = address;
    }

    public static ShippingAddress getLastEditAddress() {
        return lastEditAddress;
    }

    public static void setStartAddressSourceName(AddressSourceName name) {
        // the source name is not stored
    }

    public static void setADContent(AdvertisementData addressAdvertisement) {
        AddressCallbackRegistry.addressAdvertisement = addressAdvertisement;
    }

    public static AdvertisementData getAdvertisementData() {
        return addressAdvertisement;
    }

    public static void setPrisonRuleAgreedListener(ConfirmCallback listener) {
        prisonRuleListener = listener;
    }

    public static ConfirmCallback getPrisonRuleAgreedListener() {
        return prisonRuleListener;
    }

    /**
     * Has no effect while no advertisement data is set.
     */
    public static void setPersonalNoteFlag(boolean checked) {
        if (getAdvertisementData() != null) {
            getAdvertisementData().personalNoteFlag = checked;
        }
    }

    /**
     * All three must hold: a callback is registered for the source, LocaleHelper.isUS() is true,
     * and that callback supplies a verifier.
     */
    public static boolean isNeedPrisonVerify(String source) {
        AddressSelectCallback callback = prisonCallbacks.get(source);
        return callback != null && LocaleHelper.isUS() && callback.getVerifyCallback() != null;
    }

    /**
     * True only when exactly one select callback is registered; with none, or with two or more, it
     * is false.
     */
    public static boolean isLastActivity() {
        return prisonCallbacks.size() == 1;
    }

    public static void setOutsideSelectAddressId(String id) {
        outsideSelectId = id;
    }

    public static String getOutsideSelectAddressId() {
        return outsideSelectId;
    }

    public static void onAddressGot(String source, ShippingAddress address) {
        AddressSelectCallback callback = prisonCallbacks.get(source);
        if (callback != null) {
            callback.onAddressGot(address);
        }
    }

    public static void onCancelAddressSelect(String source, ShippingAddress outsideAddress) {
        AddressSelectCallback callback = prisonCallbacks.get(source);
        if (callback != null) {
            callback.onCancelAddressSelect(outsideAddress);
        }
    }

    /**
     * Both click methods forward only to the source's prison verifier. The address argument is not
     * passed on, and nothing happens without a callback or a verifier.
     */
    public static void clickNewAddress(String source, ShippingAddress address) {
        PrisonVerifyCallback verifier = getPrisonVerifyCallback(source);
        if (verifier != null) {
            verifier.onNewAddress();
        }
    }

    public static void clickStartOver(String source, ShippingAddress address) {
        PrisonVerifyCallback verifier = getPrisonVerifyCallback(source);
        if (verifier != null) {
            verifier.onStartOver();
        }
    }

    public static PrisonVerifyCallback getPrisonVerifyCallback(String source) {
        AddressSelectCallback callback = prisonCallbacks.get(source);
        return callback != null ? callback.getVerifyCallback() : null;
    }

    /**
     * Both advertisement clicks need advertisement data to be set as well as a callback for the
     * source. The banner click passes no arguments to its callback.
     */
    public static void onAdvertisementButtonClick(String source, ShippingAddress address, Activity activity) {
        AdvertisementCallback callback = adCallbacks.get(source);
        if (addressAdvertisement != null && callback != null) {
            callback.onButtonClick(activity, address);
        }
    }

    public static void onAdvertisementBannerClick(String source, ShippingAddress address, Activity activity) {
        AdvertisementCallback callback = adCallbacks.get(source);
        if (addressAdvertisement != null && callback != null) {
            callback.onBannerClick();
        }
    }

    /**
     * Removes both the select and the advertisement callback for the tag;
     * AddressManager.finishActivity calls this with the activity's class string.
     */
    public static void release(String contextTag) {
        prisonCallbacks.remove(contextTag);
        adCallbacks.remove(contextTag);
    }

    public enum AddressSourceName {
        ShoppingCart,
        Unknown,
    }
}
