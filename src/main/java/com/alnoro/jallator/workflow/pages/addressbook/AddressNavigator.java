package com.alnoro.jallator.workflow.pages.addressbook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper;
import address.validation.AddressStore;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

import app.analytics.tracking.LocaleHelper;
import app.common.PreferenceStore;

import org.json.JSONObject;

/**
 * Where the address book screens go once an address is chosen: the cart, the verify screen for an
 * address the validation service wants changed, or the correctional-facility dialog.
 */
public final class AddressNavigator {

    private AddressNavigator() {
    }

    public static void gotoShoppingCart(Activity activity) {
        gotoShoppingCart(activity, null, null);
    }

    /**
     * Puts the address (when given) on the cart and opens the cart with the given intent action.
     */
    public static void gotoShoppingCart(Activity activity, ShippingAddress address, String action) {
        if (address != null) {
            Cart.getInstance().setShippingAddress(address);
        }
        Intent intent = new Intent(activity, ShoppingCartActivity.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    public static void showNonPrisonDialog(Activity activity) {
        activity.startActivity(new Intent(activity, NonPrisonAddressActivity.class));
    }

    /**
     * Puts the address on the cart and, in the US with SmartyStreets on, has it checked. An address
     * the service wants changed opens the verify screen; otherwise the flow goes on to the cart,
     * except for the address book's normal mode, whose screen returns a result instead.
     */
    public static void validate(final ShippingAddress address, final Activity activity, final String action) {
        if (address == null || activity == null) {
            return;
        }
        Cart.getInstance().setShippingAddress(address);
        if (!LocaleHelper.isUS() || !AddressStore.isIsSmartStreetEnable()
                || PreferenceStore.instance().getBoolean("DisableSmartyStreetFeaturey", false)) {
            proceed(activity, action);
            return;
        }
        SmartyStreetsAPIHelper.getsInstance().getMultipleAddresses(address, true, new SmartyStreetsAPIHelper.AddressCallback() {
            @Override
            public void onValidationResult(VerifyAddressActivity.VerifyAddressMode mode, VerifyAddressActivity.Address2Mode address2Mode) {
                if (mode == VerifyAddressActivity.VerifyAddressMode.CORRECT_ADDRESS) {
                    Cart.getInstance().setShippingAddress(SmartyStreetsAPIHelper.getsInstance().getValidationAddress());
                    Cart.getInstance().setAddressVerified(true);
                    proceed(activity, action);
                } else {
                    Intent intent = new Intent(activity, VerifyAddressActivity.class);
                    intent.putExtra("VerifyAddressMode", mode);
                    intent.putExtra("Address2Mode", address2Mode);
                    activity.startActivityForResult(intent, 111);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                }
            }

            @Override
            public void onValidationError(JSONObject errorMessage) {
                proceed(activity, action);
            }
        });
    }

    private static void proceed(Activity activity, String action) {
        if (!ManageAddressActivity.normalAction.equals(action)) {
            gotoShoppingCart(activity, null, action);
        }
    }
}
