/*
 * Opens and drives the shipping-address screens for other activities, and looks up stored
 * addresses. Callers set config on the singleton, then call openNewAddress or openManageAddress.
 * validateConfig registers the callback in AddressCallbackRegistry under the caller's class
 * string, and the same string travels in the intent as contextTag so results can be routed back.
 * When the shipping-address activity is already showing, the open methods broadcast instead of
 * starting a new one. finishActivity releases that class's callbacks and broadcasts
 * finish_activity, and the remaining setters pass server data to the validation stores.
 */
package address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.jallator.shippingaddress.AddressApiStore;
import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.jallator.shippingaddress.view.ShippingAddressManager;

import app.address2.AddressesCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core3.AppState;
import app.core3.LocaleHelper;
import apiclient.ApiClient;
import address.validation.AddressStore;
import address.validation.CorrectionalFacilityStore;
import address.validation.CountryRegistry;
import address.validation.ReferralStore;
import address.validation.ShippingSettings;
import address.validation.StateRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AddressManager {

    /**
     * Set once, through double-checked locking in getInstance; volatile makes the new instance
     * visible to other threads. config stays null until a caller assigns it.
     */
    public static volatile AddressManager instance;
    public AddressConfig config;

    public static AddressManager getInstance() {
        if (instance == null) {
            synchronized (AddressManager.class) {
                if (instance == null) {
                    instance = new AddressManager();
                }
            }
        }
        return instance;
    }

    /**
     * The tag is Class.toString, that is "class " followed by the qualified name. Every instance
     * of one activity class therefore gets the same tag and shares one registry entry.
     */
    public static Intent createAddressIntent(Context context) {
        String contextTag = context.getClass().toString();
        Intent intent = new Intent(context, ShippingAddressActivity.class);
        intent.putExtra("contextTag", contextTag);
        return intent;
    }

    /**
     * The request is for LocaleHelper.getCountryCode(). The observer also becomes the manager's
     * loadTask, replacing any earlier one.
     */
    public static void requestAddressList(String source) {
        ShippingAddressManager manager = ShippingAddressManager.getInstance();
        // The observer is added to the manager's disposables, so it is tracked with the manager's
        // other subscriptions.
        AddressesCallback addressListObserver = new AddressesCallback(manager, source);
        ApiClient.request(ApiClient.getService(AddressApiStore.class).getAddressList(LocaleHelper.getCountryCode()),
                addressListObserver);
        manager.loadTask = addressListObserver;
        manager.disposables.add(addressListObserver);
    }

    public static ShippingAddress getAddressById(String addressId) {
        // initializes the manager before use
        ShippingAddressManager.getInstance();
        return ShippingAddressManager.getAddressById(addressId);
    }

    /**
     * addressEmail must not be null, since it is trimmed. The outside-selected id wins only if
     * that address exists, its trimmed email equals the trimmed addressEmail, and hidden is not
     * "Y". Otherwise the stored addresses for the email and the country's variants are searched.
     */
    @SuppressWarnings("unchecked")
    public static ShippingAddress findPreferredAddress(String addressEmail) {
        String selectAddressId = AddressCallbackRegistry.getOutsideSelectAddressId();
        if (selectAddressId != null) {
            ShippingAddress selectAddress = getAddressById(selectAddressId);
            if (selectAddress != null && addressEmail.trim().equals(selectAddress.email.trim())
                    && !"Y".equals(selectAddress.hidden)) {
                return selectAddress;
            }
        }
        // default logic
        ShippingAddressManager.getInstance();
        ArrayList countries = ShippingAddressManager.getCountryVariants(LocaleHelper.getCountry());
        // blockingGet waits on the calling thread for the database query run on the io scheduler,
        // so this method blocks until the lookup finishes.
        List<ShippingAddress> addresses = (List<ShippingAddress>) ShippingAddressDatabase.getInstance().getAddressDao()
                .findAddresses(addressEmail, countries).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingGet();
        if (addresses != null && addresses.size() > 0) {
            // the default address first, then the last used one, else the first one
            for (ShippingAddress address : addresses) {
                // Example: for [A lastUsed, B default, C] the first loop returns B; for [A, B
                // lastUsed] the second loop returns B; for [A, B] it returns A.
                if (address.isDefault) {
                    return address;
                }
            }
            for (ShippingAddress address : addresses) {
                if (address.lastUsed) {
                    return address;
                }
            }
            return addresses.get(0);
        }
        return null;
    }

    /**
     * Same lookup and blocking query as findPreferredAddress, but it ignores the outside-selected
     * id and skips every prison address.
     */
    @SuppressWarnings("unchecked")
    public static ShippingAddress findNonPrisonAddress(String email) {
        ShippingAddressManager.getInstance();
        ArrayList countries = ShippingAddressManager.getCountryVariants(LocaleHelper.getCountry());
        List<ShippingAddress> addresses = (List<ShippingAddress>) ShippingAddressDatabase.getInstance().getAddressDao()
                .findAddresses(email, countries).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingGet();
        if (addresses != null && addresses.size() > 0) {
            // the default address first, then the last used one, else any non-prison one
            for (ShippingAddress address : addresses) {
                if (address.isDefault && !address.isPrisonAddress) {
                    return address;
                }
            }
            for (ShippingAddress address : addresses) {
                if (address.lastUsed && !address.isPrisonAddress) {
                    return address;
                }
            }
            for (ShippingAddress address : addresses) {
                if (!address.isPrisonAddress) {
                    return address;
                }
            }
            // Reached when every stored address is a prison address.
            return null;
        }
        return null;
    }

    public static void setAdCallback(Context context, AdvertisementCallback adCallback) {
        String source = context.getClass().toString();
        AddressCallbackRegistry.setADCallback(source, adCallback);
    }

    /**
     * Returns true on an error, not on success: it shows a toast and returns true when config or
     * the user email is missing. Only when both are present is the callback registered under the
     * caller's class string, and then false is returned.
     */
    public boolean validateConfig(Context context, AddressSelectCallback callback) {
        if (config == null) {
            Toast.makeText(context, "please set ShippingAddressConfiguration", Toast.LENGTH_LONG).show();
            return true;
        }

        final String userEmail = AddressConfig.getUserEmail();
        if (TextUtils.isEmpty(userEmail)) {
            Toast.makeText(context, "please set ShippingAddressConfiguration's useInfo", Toast.LENGTH_LONG).show();
            return true;
        }

        final String contextTag = context.getClass().toString();
        AddressCallbackRegistry.setCallback(contextTag, callback);
        return false;
    }

    public void openNewAddress(Activity activity,
                               boolean useLastEbit,
                               AddressSelectCallback callback) {
        final String contextTag = activity.getClass().toString();
        // The open screen is told by local broadcast to switch to the new-address page when
        // AppState's current activity name is contained in the ShippingAddressActivity class name.
        // In that branch no callback is registered and no config check runs.
        if (ShippingAddressActivity.class.getName().contains(AppState.getThisActivityName())) {
            Intent intent = new Intent("goto_new_address");
            intent.putExtra("contextTag", contextTag);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } else {
            boolean hasError = validateConfig(activity, callback);
            if (hasError) return;

            AddressCallbackRegistry.setStartAddressSourceName(AddressCallbackRegistry.AddressSourceName.Unknown);
            Intent intent = createAddressIntent(activity);
            intent.putExtra("newAddress", true);
            intent.putExtra("useLastEdit", useLastEbit);
            // reviewAD is copied from the calling activity's own intent, and is false when absent.
            intent.putExtra("reviewAD", activity.getIntent().getBooleanExtra("reviewAD", false));
            activity.startActivity(intent);
        }
    }

    public void openManageAddress(Activity activity,
                                   String currentAddressId,
                                   boolean needCheckCancelAddress,
                                   boolean shouldIgnoreId,
                                   AddressSelectCallback callback) {
        final String contextTag = activity.getClass().toString();
        // Same broadcast-or-start choice as openNewAddress, with goto_manage_address as the
        // action.
        if (ShippingAddressActivity.class.getName().contains(AppState.getThisActivityName())) {
            Intent intent = new Intent("goto_manage_address");
            intent.putExtra("contextTag", contextTag);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } else {
            boolean hasError = validateConfig(activity, callback);
            if (hasError) return;

            AddressCallbackRegistry.setStartAddressSourceName(AddressCallbackRegistry.AddressSourceName.Unknown);

            Intent intent = createAddressIntent(activity);
            intent.putExtra("selectAddress", true);
            intent.putExtra("defaultAddress", shouldIgnoreId);
            // addressId carries currentAddressId only when shouldIgnoreId is true, the same value
            // sent as defaultAddress. When shouldIgnoreId is false, addressId is null.
            intent.putExtra("addressId", shouldIgnoreId ? currentAddressId : null);
            intent.putExtra("needCheckCancelAddress", needCheckCancelAddress);
            intent.putExtra("reviewAD", activity.getIntent().getBooleanExtra("reviewAD", false));
            activity.startActivity(intent);
        }
    }

    /**
     * This and the following setters forward booleans, JSON values or a URL to static validation
     * and settings stores without reading them here.
     */
    public void setCraftyClickEnable(boolean enable) {
        ShippingSettings.setCraftyClickEnable(enable);
    }

    public void setStreetAutoComplete(boolean isStreetAutoComplete) {
        AddressStore.setIsStreetAutoComplete(isStreetAutoComplete);
    }

    public void setSmartStreetEnable(boolean isSmartStreetEnable) {
        AddressStore.setIsSmartStreetEnable(isSmartStreetEnable);
    }

    public void setToggleSsBusinessAddress(boolean isToggle) {
        AddressStore.setIsToggleSsBusinessAddress(isToggle);
    }
    public void setCountryList(JSONObject jsonNode) {
        CountryRegistry.setCountryList(jsonNode);
    }

    public void setInternationalEnable(boolean enable) {
        ShippingSettings.setInternationalEnable(enable);
    }

    public void setKnownFromList(JSONArray jsonNode) {
        ReferralStore.setKnownFromListByJson(jsonNode);
    }

    public void setAddressValidationMap(JSONObject jsonNode) {
        AddressStore.setAddressValidationMap(jsonNode);
    }

    public void setAddressValidationDpvMap(JSONObject jsonNode) {
        AddressStore.setAddressValidationDpvMap(jsonNode);
    }

    public void setAddressFieldLimits(JSONObject jsonNode) {
        ShippingSettings.setAddressFieldLimits(jsonNode);
    }

    public void setOutsideProvincesList(JSONObject jsonNode) {
        StateRepository.setOutsideProvincesList(jsonNode);
    }

    public void setOutsideStateList(JSONObject jsonNode) {
        StateRepository.setOutsideStateList(jsonNode);
    }

    public void setCorrectionalFacilityData(JSONObject jsonObject) {
        CorrectionalFacilityStore.setCorrectionalFacilityData(jsonObject);
    }

    public void setCorrectionalFacilityBData(JSONObject jsonObject) {
        CorrectionalFacilityStore.setCorrectionalFacilityBData(jsonObject);
    }

    public void setFacilityInfoOverlayUrl(String overlayUrl) {
        CorrectionalFacilityStore.setFacilityInfoOverlayUrl(overlayUrl);
    }

    public void setBlockZips(JSONArray jsonNode) {
        ShippingSettings.setBlockZips(jsonNode);
    }

    /**
     * The listener is stored in AddressCallbackRegistry before the activity is started. Only one
     * is kept, and each call replaces the previous one.
     */
    public static void showPrisonRule(Activity activity,
                                      ConfirmCallback listener) {
        AddressCallbackRegistry.setPrisonRuleAgreedListener(listener);
        final Intent intent = createAddressIntent(activity);
        intent.putExtra("showPrisonRule", true);
        activity.startActivity(intent);
    }

    /**
     * A null activity is ignored. Callbacks are released before the finish_activity broadcast,
     * which is tagged with the same class string the intents carried as contextTag.
     */
    public static void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        final String tag = activity.getClass().toString();
        AddressCallbackRegistry.release(tag);

        Intent intent = new Intent("finish_activity");
        intent.putExtra("contextTag", tag);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

}
