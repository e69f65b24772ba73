/*
 * Connects the cart screen to checkout: it sends the user to payment or sign-in, to address
 * selection, or to a promo code dialog. proceedToCheckout opens payment directly when logged in,
 * and otherwise opens sign-in with payment as the forward target. openAddressEditor stores a
 * chosen address in the MDSyleNiaCart singleton, which getCustomerInfo later reads back. The
 * fragment registers itself as the promo dialog's PaymentStepListener.
 */
package com.alnoro.jallator.workflow.pages.sylenia.finallize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.payment.PromoCodeDialog;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.finallize.MDSyleNiaShoppingCartFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;

import address.PrisonVerifyCallback;
import address.AddressCallbackRegistry;
import address.AddressManager;
import address.AddressSelectCallback;

import app.upsell4.UpsellWorkflow;
import app.upsell4.ProductType;

import app.address.Address2;

import app.listeners.PaymentStepListener;

import app.checkout.CheckoutFactory;

import account.RemoteConfig;
import account.AccountManager;

import app.garlevel.GarleVelHelper;

public class FPSyleNiaShoppingCartFragment extends MDSyleNiaShoppingCartFragment implements PaymentStepListener {

    @Override
    public final void proceedToCheckout() {
        // A logged-in user goes straight to payment, with the product, the checkout type and the
        // order total from orderInfo as extras.
        if (AccountManager.hasLogin()) {
            Intent intent = new Intent(getActivity(), PaymentActivity.class);
            intent.putExtra("INTENT_PARAM_PRODUCT", ProductType.HOLIDAY_CARD);
            intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", CheckoutFactory.CheckoutType.HOLIDAY_CARD);
            intent.putExtra("INTENT_PARAM_HOLIDAY_CARD_PRICE", orderInfo.getPrices().getTotal());
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
            // getActivity() must be non-null here. The new screen slides in from the right while
            // the current one does not animate.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        } else {
            Bundle args = new Bundle();
            args.putInt("SelectPage", 1);
            Intent intent = new Intent(getActivity(), SigninActivity.class);
            // The forward target is the payment class name with its package prefix removed. For
            // example, com.alnoro.jallator.workflow.pages.payment.PaymentActivity becomes
            // workflow.pages.payment.PaymentActivity. SelectPage 1 goes along in the extras.
            intent.putExtra("ForwardPage", PaymentActivity.class.getName().replace("com.alnoro.jallator.", ""));
            intent.putExtras(args);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        }
    }

    @Override
    public final void openAddressEditor() {

        // When an address is chosen, the cart stores it, its id is recorded as the
        // outside-selected address, and the manager finishes the address activity. Cancel does
        // nothing, and no verification callback is supplied.
        AddressSelectCallback callback = new AddressSelectCallback() {
            @Override
            public void onAddressGot(ShippingAddress address) {
                MDSyleNiaCart.getInstance().putShippingAddress(address);
                AddressCallbackRegistry.setOutsideSelectAddressId(address.id);
                AddressManager.getInstance().finishActivity(getActivity());
            }

            @Override
            public void onCancelAddressSelect(ShippingAddress address) {
            }

            @Override
            public PrisonVerifyCallback getVerifyCallback() {
                return null;
            }
        };
        AddressManager addressManager = AddressManager.getInstance();
        Activity context = getActivity();
        // The address screen is started here only when validateConfig returns false, and the
        // source name is set to Unknown before launch.
        boolean isValid = addressManager.validateConfig(context, callback);
        if (isValid == false) {
            AddressCallbackRegistry.setStartAddressSourceName(AddressCallbackRegistry.AddressSourceName.Unknown);
            context.startActivity(AddressManager.createAddressIntent(context));
        }
    }


    @Override
    public final Address2 getCustomerInfo() {
        // Returns the address last stored by openAddressEditor's callback, read as a
        // ShippingAddress.
        return MDSyleNiaCart.getInstance().getAddressObj(ShippingAddress.class);
    }



    @Override
    public final void openDebugMenu() {
        // The dialog is shown only when this remote toggle is off and the current workflow came
        // from a deeplink or the drawer. In every other case nothing happens.
        boolean isDebug = RemoteConfig.getPCUTogglePromoCode();
        if (!isDebug) {
            boolean isFromNotification = UpsellWorkflow.isFromDeeplink(GarleVelHelper.getInstance().getCurrentWorkflow());
            if (isFromNotification || UpsellWorkflow.isFromDrawer(GarleVelHelper.getInstance().getCurrentWorkflow())) {
                PromoCodeDialog promoCodeDialog = new PromoCodeDialog();
                promoCodeDialog.listener = this;
                Bundle bundle = new Bundle();
                String promoCode = Cart.getInstance().getPromoCode();
                // hasPromoCode is true for any non-empty code. getPromoCode must not return null,
                // or isEmpty throws.
                bundle.putBoolean("hasPromoCode", promoCode.isEmpty() ? false : true);
                promoCodeDialog.setArguments(bundle);
                promoCodeDialog.show(getFragmentManager(), "PromoCodeDialog");
            }
        }
    }
}
