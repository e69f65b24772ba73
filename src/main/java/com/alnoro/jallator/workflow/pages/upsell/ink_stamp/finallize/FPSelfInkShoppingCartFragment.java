/*
 * Cart page for the self-ink stamp that supplies the shipping address, checkout routing, address
 * editing and promo-code controls. getShippingAddress copies the shared MDSelfSelbeDexCart
 * addressFields map into a new ShippingAddress. proceedToCheckout sends signed-out users to
 * sign-in, forwarding them to payment afterwards, and sends signed-in users straight to payment as
 * a self-ink stamp checkout. onResume and onTitleLongPress both read the same RemoteConfig promo
 * toggle. When it is on, the promo container is shown. When it is off, the container is hidden and
 * a title long press can open PromoCodeDialog, with this fragment as its listener.
 */
package com.alnoro.jallator.workflow.pages.upsell.ink_stamp.finallize;

import account.AccountManager;
import account.RemoteConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.payment.PromoCodeDialog;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.finallize.MDSelfInkShoppingCartFragment;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import address.AddressCallbackRegistry;
import address.AddressManager;

import app.address.Address2;
import app.checkout.CheckoutFactory;
import app.listeners.PaymentStepListener;
import app.garlevel.GarleVelHelper;
import app.upsell4.UpsellWorkflow;
import app.upsell4.ProductType;

import callbacks.AddressCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Cart page for the self-ink stamp. The shipping address is built from MDSelfSelbeDexCart's
 * addressFields map.
 */
public class FPSelfInkShoppingCartFragment extends MDSelfInkShoppingCartFragment implements PaymentStepListener {

    @Override
    public final Address2 getShippingAddress() {
        Address2 addr = null;

        // Reads the singleton cart's map; a null or empty map makes the method return null.
        HashMap<String, String> addressInfo = MDSelfSelbeDexCart.getInstance().addressFields;

        try {
            if (addressInfo != null && addressInfo.size() > 0) {
                // Built through the public no-argument constructor; a reflection failure is caught
                // below and yields null.
                addr = ShippingAddress.class.getConstructor().newInstance();
                // HashMap.get returns null for a missing key, and that null is passed on as is.
                addr.setFirstName(addressInfo.get("first_name"));
                addr.setLastName(addressInfo.get("last_name"));
                addr.setAddress1(addressInfo.get("addr1"));
                addr.setAddress2(addressInfo.get("addr2"));
                addr.setCity(addressInfo.get("city"));
                addr.setCounty(addressInfo.get("county"));

                addr.setState(addressInfo.get("state"));
                addr.setZipCode(addressInfo.get("zip"));

                addr.setPhone(addressInfo.get("phone"));
                try {
                    // parseInt throws on a missing or non-numeric value, such as null or "abc".
                    // The inner catch keeps the rest of the address and leaves referredFromId
                    // unset.
                    addr.setReferredFromId(Integer.parseInt(addressInfo.get("referredFromId")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException | IllegalAccessException | NoSuchMethodException | InvocationTargetException | java.lang.InstantiationException e) {
            e.printStackTrace();
            // Any construction failure discards a partly built address.
            addr = null;
        }
        return addr;
    }

    @Override
    public final void proceedToCheckout() {
        if (!AccountManager.hasLogin()) {
            Bundle b = new Bundle();
            // Packed into the bundle and added to the sign-in intent's extras.
            b.putInt("SelectPage", 1);
            Intent onIntent = new Intent(getActivity(), SigninActivity.class);
            // Strips the package prefix, so
            // "com.alnoro.jallator.workflow.pages.payment.PaymentActivity" becomes
            // "workflow.pages.payment.PaymentActivity".
            onIntent.putExtra("ForwardPage", PaymentActivity.class.getName().replace("com.alnoro.jallator.", ""));
            onIntent.putExtras(b);
            onIntent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(onIntent);
            // Slides the sign-in screen in from the right while the current screen stays still.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        } else {
            Intent onIntent = new Intent(getActivity(), PaymentActivity.class);
            // The product and checkout type tell PaymentActivity which checkout flow to run.
            onIntent.putExtra("INTENT_PARAM_PRODUCT", ProductType.STAMP);
            onIntent.putExtra("INTENT_PARAM_CHECKOUT_WAY", CheckoutFactory.CheckoutType.SELF_INK_STAMP);
            startActivity(onIntent);
        }
    }

    @Override
    public final void onResume() {
        // The base class's resume runs first, then the promo container is set.
        super.onResume();

        try {
            // The container is inherited and may be absent; any exception while toggling is only
            // printed.
            if(null != promoContainer){
                if(!RemoteConfig.getPCUTogglePromoCode()){
                    promoContainer.setVisibility(View.GONE);
                }else{
                    promoContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onEditAddress() {
        AddressManager am = AddressManager.getInstance();
        String currentEmail = AccountManager.getEmail();

        // With no saved shipping address for the signed-in email, the user is sent back instead of
        // to the address manager.
        if (!ShippingAddressManager.getInstance().addressExists(currentEmail)) {
            getActivity().onBackPressed();
        } else {
            String address_id = AccountManager.getAddressBook().getCurrentAddressId();
            // The AddressCallback wraps this fragment so the edit result returns here.
            AddressManager.getInstance().openManageAddress(getActivity(), address_id, true, true, new AddressCallback(this));
            // Marks the shopping cart as the source of this address-manager visit.
            AddressCallbackRegistry.setStartAddressSourceName(AddressCallbackRegistry.AddressSourceName.ShoppingCart);
        }
    }

    @Override
    public final void onTitleLongPress() {
        // Opposite of onResume: the hidden long-press dialog works only while the promo container
        // is hidden.
        if(!RemoteConfig.getPCUTogglePromoCode()){
            if(UpsellWorkflow.isFromDeeplink(GarleVelHelper.getCurrentWorkflow())
                    || UpsellWorkflow.isFromDrawer(GarleVelHelper.getCurrentWorkflow())) {
                //show promo code dialog
                PromoCodeDialog dialog = new PromoCodeDialog();
                dialog.listener = this;
                Bundle args = new Bundle();
                // Tells the dialog whether the cart already holds a promo code, true when the code
                // is non-empty.
                args.putBoolean("hasPromoCode", !Cart.getInstance().getPromoCode().isEmpty());
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "PromoCodeDialog");
            }
        }
    }
}
