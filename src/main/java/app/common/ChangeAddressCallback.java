/*
 * Receives the address the user picks while changing an order's shipping address, and closes the
 * address screen. It then posts the order ID and the new address ID to the self-service
 * change-address endpoint, adding the session key if one exists. The reply goes to
 * AddressChangeCallback, which shares this callback's activity and OrderDialogs owner.
 */
package app.common;

import android.app.Activity;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

import account.ApiUrls;
import address.AddressManager;
import address.AddressSelectCallback;
import address.PrisonVerifyCallback;
import app.analytics.tracking.LocaleHelper;
import app.core.ApiClient;

import java.util.HashMap;

public final class ChangeAddressCallback implements AddressSelectCallback {
    @Override
    public PrisonVerifyCallback getVerifyCallback() {
        // Null means no verification callback is supplied for this flow.
        return null;
    }

    /**
     * Cancelling the address picker does nothing here, so the order keeps its address.
     */
    @Override
    public void onCancelAddressSelect(ShippingAddress addr) {

    }

    @Override
    public void onAddressGot(ShippingAddress addr) {
        AddressManager.getInstance().finishActivity(activity);

        owner.showProgress(activity, "", LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        AddressChangeCallback callback = new AddressChangeCallback(activity, owner, addr.id);
        // The progress dialog opened just above is the shared one on owner, replacing any dialog
        // already open.
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlSelfServiceChangeOrderAddress());
        HashMap<String, String> params = new HashMap<>();
        ApiClient.addSessionKeyIfHave(params);
        params.put("orderID", orderId);
        params.put("addressID", addr.id);
        ApiClient.postRequest2(methodNameQueryMap, params, callback);
    }

    public ChangeAddressCallback(Activity activity, OrderDialogs owner, String orderId) {
        this.owner = owner;
        this.activity = activity;
        this.orderId = orderId;
    }

    public final OrderDialogs owner;
    public final Activity activity;
    public final String orderId;
}
