package com.alnoro.jallator.workflow.pages.upsell;

import account.AccountManager;
import account.ApiUrls;
import account.PaymentSettings;
import account.ProductSettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.core.ApiClient;
import api.PriceQuery;
import api.RequestTask;

import callbacks.PriceQueryListener;
import callbacks.ThreeDNonceCallback;

import canvas.CanvasManager;

import app.checkout.CheckoutFactory;

import com.braintreepayments.api.PaymentMethodNonce;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.zalrolix.common.MDCart;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.journal.mc.McNotebookParam;

import helpers.ExceptionReporter;
import helpers.UpsellTargets;

import journal.JournalUtils;

import jalvafen.BraintreeClientHolder;
import jalvafen.DeviceDataUtil;
import jalvafen.PaymentResultListener;

import app.common.AppLog;

import app.mask.MaskManager;

import multiproduct.MultiProductManager;

import notebook.McNotebookState;

import payment.PaymentMethod;

import nordevio.NordeVioFlags;

import products.ProductManager;
import app.upsell4.ProductType;
import products.SourceUtils;

import progress.ProgressHelper;

import support.DispatchRunnable;
import support.EnumOrdinals;

import tasks.ThreeDSecureTask;

import threeds.ThreeDSecureRequest;
import app.payments.threeds.VerificationCallback;

import app.elrebex.CompatToast;

import uihelpers.DialogClickListener;
import app.analytics.tracking.LocaleHelper;

import uploads.MissingFilesHandler;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUpsellPaymentActivity extends BasePaymentActivity
        implements UpsellManager.UpsellCallback, PaymentResultListener {
    public static final int DEFAULT_STATE;
    public CheckoutFactory.CheckoutType pendingCheckoutWay;
    public BraintreeClientHolder dataCollector;
    public PriceQuery priceQuery;
    public RequestTask requestTask;
    public boolean autoProceed = false;
    /**
     * Read once when the activity is constructed; later changes to the cart do not update this
     * value.
     */
    public double cartTotal = Cart.getInstance().priceTotal;
    /**
     * True while a started 3DS verification has not yet produced a nonce or an error.
     */
    public boolean awaitingRetry = false;
    public boolean nonceReceived = false;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void verifyCard(String orderId) {
        showProgress();
        UpsellManager instance = UpsellManager.getInstance();
        String currentOrderId = UpsellManager.getInstance().orderId;
        Boolean useAgreement = (Boolean) instance.agreementByOrder.get(currentOrderId);
        // A stored agreement for the current upsell order replaces card 3DS; the lookup is keyed
        // on UpsellManager's order id, not the argument.
        if (useAgreement != null && useAgreement.booleanValue()) {
            if (!TextUtils.isEmpty(UpsellManager.getInstance().agreementId)) {
                // Ask the server for a 3DS nonce bound to the stored agreement
                showProgress();
                ApiClient apiClient = ApiClient.getsInstance();
                String agreementId = UpsellManager.getInstance().agreementId;
                ThreeDNonceCallback callback = new ThreeDNonceCallback(this);
                apiClient.getClass();
                HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlGetThreeDNonce());
                HashMap<String, String> params = new HashMap<>();
                ApiClient.addSessionKeyIfHave(params);
                params.put("agreement_id", agreementId);
                ApiClient.post(methodNameQueryMap, params, callback);
            } else {
                // Agreement expected but no agreement id is known: the order is placed with an
                // empty nonce.
                CheckoutFactory.getCheckoutFactory(pendingCheckoutWay)
                        .payWithNonce(this, UpsellManager.getInstance().orderId, "",
                        UpsellManager.getInstance().productData,
                        AccountManager.getRechargeAgreementId(), checkoutReference, null,
                        AccountManager.isPolicyAccepted(), printType, paymentMethod, false, true, null, null);
            }
        } else {
            startThreeDSecureVerification(orderId);
        }
    }

    @Override
    public final void goToPayment() {
        // Marks the cart as updated before opening the payment page.
        UpsellManager.getInstance().cartUpdated = true;
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("INTENT_PARAM_PRODUCT", printType);
        intent.putExtra("INTENT_PARAM_ORDER_ID", checkoutReference);
        intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", checkoutWay);
        intent.putExtra("INTENT_PARAM_HAS_PROCEED_AS_NEW_ORDER", hasProceedAsNewOrder);
        startActivity(intent);
    }

    @Override
    public final void resetCheckoutWay() {
        checkoutWay = CheckoutFactory.CheckoutType.NORMAL;
    }

    @Override
    public final void onCartUpdated() {
        // Upsell items are removed first so the synced copy of the cart loses them too before the
        // flow moves on.
        Cart.getInstance().clearUpsellItems();
        MDCart.getInstance().syncWith(Cart.getInstance().items);
        onCheckoutFinished();
    }

    @Override
    public final void onSeparateOrderPaid() {
        checkoutWay = CheckoutFactory.CheckoutType.NORMAL;
        // Recorded both here and in UpsellManager so later countdowns and pages see the order as
        // split off.
        hasProceedAsNewOrder = true;
        UpsellManager.getInstance().cartUpdated = true;
        Cart.getInstance().clearUpsells();
        UpsellManager.getInstance().getClass();
        UpsellManager.setProceedAsNewOrder(true);
        onCheckoutFinished();
    }

    @Override
    public void onPaySuccess(String message, JSONObject response) {
        completePayment(message, response);
    }

    @Override
    public final void afterExecute(JSONObject response) {
        AppLog.d("UpsellActivity", "afterExecute");
        // Separate-order responses are handled elsewhere, including a null response; this method
        // reads the response directly and needs it non-null.
        if (response.optInt("separate_order", 0) == 1) {
            handleSeparateOrderResult(response);
        } else {
            try {
                ProgressHelper.dismissProgress(this);
            } catch (Throwable ignored) {}
            try {
                // A missing "result" key throws, and the exception is only reported; no failure
                // dialog is shown in that case.
                if (response.getBoolean("result")) {
                    AccountManager.updateDirectly(response.optJSONObject("customerInfo"));
                    CartSummary.convertPayResponseToOrderInfo(response, orderSummary);
                    onPaySuccess("", response);
                } else if (!response.getBoolean("result")) {
                    handlePayFailure(response, false, false);
                }
            } catch (Exception e) {
                ExceptionReporter.sendExceptionToGA(e);
            }
        }
    }

    public final void onCountdownFinished(Timer timer) {
        PaymentMethod creditCard = PaymentMethod.CREDIT_CARD;
        if (timer != null) {
            timer.cancel();
        }
        // Outside My Deals, the countdown only acts for gift boxes; every other product does
        // nothing here.
        if (!fromGarleVel) {
            if (printType == ProductType.GIFTBOX) {
                if (hasProceedAsNewOrder) {
                    checkoutWay = CheckoutFactory.CheckoutType.NORMAL;
                    UpsellManager.getInstance().cartUpdated = true;
                    openNextUpsell();
                } else if (UpsellManager.getInstance().cartUpdated) {
                    proceedWithUpsell(true);
                } else {
                    MultiProductManager.getInstance().getClass();
                    // A multi-product order with more than one selected product is paid as a cart
                    // update; otherwise only a credit card is charged, keeping the current
                    // checkout way.
                    if (MultiProductManager.isMultiProduct()) {
                        MultiProductManager.getInstance().getClass();
                        if (ProductManager.getInstance().getSelectedProducts().size() > 1) {
                            payWithSavedCard(false);
                            return;
                        }
                    }
                    // With any other payment method nothing is charged and the flow stays on this
                    // page.
                    if (paymentMethod == creditCard) {
                        payWithSavedCard(true);
                    }
                }
            }
        } else {
            UpsellManager.getInstance().getClass();
            // On the last upsell the outcome depends on whether the cart was updated or the order
            // was already split off as a new order.
            if (UpsellManager.isLastUpsell()) {
                if (!UpsellManager.getInstance().cartUpdated && !hasProceedAsNewOrder) {
                    MultiProductManager.getInstance().getClass();
                    if (MultiProductManager.isMultiProduct()) {
                        MultiProductManager.getInstance().getClass();
                        if (ProductManager.getInstance().getSelectedProducts().size() > 1) {
                            payWithSavedCard(false);
                            return;
                        }
                    }
                    if (paymentMethod == creditCard) {
                        payWithSavedCard(true);
                    }
                } else if (hasProceedAsNewOrder) {
                    MultiProductManager.getInstance().getClass();
                    if (MultiProductManager.isMultiProduct()) {
                        continueMultiProductCheckout();
                    } else {
                        UpsellManager.getInstance().finishFlow(this);
                    }
                } else {
                    proceedWithUpsell(true);
                }
            } else {
                UpsellManager.getInstance().getClass();
                int nextStep = EnumOrdinals.ordinal(UpsellManager.getNextStep());
                // Step 0 queries the upsell price, steps 1 and 2 open the next upsell page, and
                // any other value does nothing.
                if (nextStep != 0) {
                    if (nextStep == 1 || nextStep == 2) {
                        openNextUpsell();
                    }
                } else if (AccountManager.hasLogin()) {
                    AccountManager.getAddressBook().open(this, false);
                } else {
                    // Not signed in: sign in first, then continue to the shipping address page
                    Intent intent = new Intent(this, SigninActivity.class);
                    Bundle bundle = new Bundle();
                    JSONObject info = orderInfo;
                    bundle.putSerializable("orderInfo", info == null ? "" : info.toString());
                    bundle.putSerializable("OrderSummary", orderSummary);
                    bundle.putSerializable("ShippingMethod", Cart.getInstance().shippingMethod);
                    bundle.putSerializable("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel);
                    bundle.putSerializable("INTENT_PARAM_PRODUCT", printType);
                    bundle.putSerializable("INTENT_PARAM_ORDER_ID", checkoutReference);
                    bundle.putSerializable("INTENT_PARAM_CHECKOUT_WAY", checkoutWay);
                    bundle.putSerializable("PayMethod", paymentMethod);
                    intent.putExtra("jumpParam", bundle);
                    try {
                        UpsellManager.getInstance().getClass();
                        if (SourceUtils.isFromDeeplink(UpsellManager.getSource())) {
                            MultiProductManager.getInstance().getClass();
                            if (MultiProductManager.getCurrentProduct() == ProductType.CANVAS_SHIP) {
                                // Deeplinked canvas orders start the sign-in page on page 0; every
                                // other case uses page 1.
                                intent.putExtra("SelectPage", 0);
                            } else {
                                intent.putExtra("SelectPage", 1);
                            }
                        } else {
                            intent.putExtra("SelectPage", 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("ForwardPage", "ShippingAddressActivity");
                    intent.addCategory("android.intent.category.DEFAULT");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                }
            }
        }
    }

    public final void exitUpsell(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
        UpsellManager.getInstance().getClass();
        String entrance = UpsellManager.getSource().entrance;
        // entrance must be non-null: a switch on a null String throws NullPointerException.
        // Unknown entrances only cancel the timer.
        switch (entrance) {
            case "drawer":
            case "normal":
                if (fromGarleVel) {
                    finish();
                } else {
                    MultiProductManager.getInstance().getClass();
                    if (MultiProductManager.isMultiProduct()) {
                        finishMultiProductCheckout();
                    } else {
                        UpsellManager.getInstance().finishFlow(this);
                    }
                }
                // Pending upsells are cleared after the finishing navigation has been started, so
                // they are not offered again.
                UpsellManager.getInstance().pendingUpsells.clear();
                break;
            case "deeplink":
                {
                    // Clear the project of the deeplinked product and return to the start page
                    ProductType magnet = ProductType.MAGNET;
                    if (magnet == ProductSettings.getCurrentProduct()) {
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.isDeepLinkFor(UpsellManager.getProductKey(magnet))) {
                            DeepLinkManager.sharedController().clearDeepLink();
                            DeepLinkManager.sharedController().getClass();
                            DeepLinkManager.refresh();
                        }
                    }
                    ProductType mask = ProductType.MASK;
                    if (mask == ProductSettings.getCurrentProduct()) {
                        if (MaskManager.getInstance().hasProject()) {
                            MaskManager.getInstance().clear();
                            Intent intent = new Intent(this, StartActivity.class);
                            intent.addCategory("android.intent.category.DEFAULT");
                            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so the pages above the
                            // start page are removed from the back stack.
                            intent.setFlags(67108864);
                            intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                        }
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.isDeepLinkFor(UpsellManager.getProductKey(mask))) {
                            DeepLinkManager.sharedController().clearDeepLink();
                            DeepLinkManager.sharedController().getClass();
                            DeepLinkManager.refresh();
                        }
                    }
                    if (ProductType.JOURNAL == ProductSettings.getCurrentProduct()) {
                        McNotebookState notebookState = McNotebookState.getInstance();
                        notebookState.getClass();
                        McNotebookParam param;
                        boolean mcNotebookFromDeeplink = SourceUtils.isFromDeeplink(ProductManager.getInstance().source)
                                && (param = notebookState.param) != null && param.enabled
                                && JournalUtils.isMcNotebook();
                        if (notebookState.active && mcNotebookFromDeeplink) {
                            MaskManager.getInstance().clear();
                            Intent intent = new Intent(this, StartActivity.class);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(67108864);
                            intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                        }
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.isDeepLinkFor(UpsellManager.getProductKey(mask))) {
                            DeepLinkManager.sharedController().clearDeepLink();
                            DeepLinkManager.sharedController().getClass();
                            DeepLinkManager.refresh();
                        }
                    }
                    ProductType nordeVio = ProductType.NORDEVIO;
                    if (nordeVio == ProductSettings.getCurrentProduct()) {
                        if (NordeVioFlags.getInstance().hasSelection()) {
                            NordeVioFlags.getInstance().reset();

                            Intent intent = new Intent(this, StartActivity.class);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(67108864);
                            intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                        }
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.isDeepLinkFor(UpsellManager.getProductKey(nordeVio))) {
                            DeepLinkManager.sharedController().clearDeepLink();
                            DeepLinkManager.sharedController().getClass();
                            DeepLinkManager.refresh();
                        }
                    }
                    ProductType canvasShip = ProductType.CANVAS_SHIP;
                    if (canvasShip == ProductSettings.getCurrentProduct()) {
                        if (CanvasManager.getInstance().hasProject()) {
                            CanvasManager.getInstance().clear();
                            Intent intent = new Intent(this, StartActivity.class);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(67108864);
                            intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                        }
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.isDeepLinkFor(UpsellManager.getProductKey(canvasShip))) {
                            DeepLinkManager.sharedController().clearDeepLink();
                            DeepLinkManager.sharedController().getClass();
                            DeepLinkManager.refresh();
                        }
                    }
                    // The upsell state is reset before finishing so a later checkout does not
                    // reuse this flow.
                    UpsellManager.getInstance().reset();
                    finish();
                    break;
                }
            default:
                break;
        }
    }

    public final void queryUpsellPrice() {
        // Set before the query starts so the price result is read as an upsell price request.
        checkoutWay = CheckoutFactory.CheckoutType.UPSELL_ASK_PRICE;
        // The price query is created once and reused; sources from BC use the query without a
        // product type.
        if (priceQuery == null) {
            if (SourceUtils.isFromBC(ProductManager.getInstance().source)) {
                priceQuery = new PriceQuery();
            } else {
                priceQuery = new PriceQuery(printType);
            }
            priceQuery.listener = new PriceQueryListener(this);
        }
        showProgress();
        priceQuery.start(false);
    }

    @Override
    public final void onNonceCreated(PaymentMethodNonce nonce) {
        awaitingRetry = false;
        nonceReceived = true;
        CheckoutFactory.CheckoutType way = pendingCheckoutWay;
        // No checkout is waiting for this nonce, so only the progress indicator is closed.
        if (way == null) {
            try {
                ProgressHelper.dismissProgress(this);
            } catch (Throwable ignored) {}
            return;
        }
        if (way == CheckoutFactory.CheckoutType.UPDATE_CART) {
            // The nonce string and the nonce object are both passed so the order can be placed
            // with the verified card.
            updateCart(UpsellManager.getInstance().orderId, nonce.getString(),
                    UpsellManager.getInstance().productData, nonce);
        } else if (way == CheckoutFactory.CheckoutType.UPSELL) {
            boolean empty = TextUtils.isEmpty(UpsellManager.getInstance().orderId);
            // An empty order id is sent as "" rather than null, and the product type is always ALL
            // here, not printType.
            CheckoutFactory.getCheckoutFactory(pendingCheckoutWay)
                    .payWithNonce(this, empty ? "" : UpsellManager.getInstance().orderId,
                    nonce.getString(), UpsellManager.getInstance().productData,
                    AccountManager.getRechargeAgreementId(), checkoutReference, nonce,
                    AccountManager.isPolicyAccepted(), ProductType.ALL, paymentMethod, false, true,
                    null, null);
        } else {
            try {
                ProgressHelper.dismissProgress(this);
            } catch (Throwable ignored) {}
        }
    }

    public final void startThreeDSecureVerification(String nonce) {
        checkoutWay = pendingCheckoutWay;
        BraintreeClientHolder client = dataCollector;
        ThreeDSecureRequest request = new ThreeDSecureRequest();
        request.nonce = nonce;
        request.email = AccountManager.getEmail();
        // Built from the decimal string of the double so the amount keeps its printed value: 19.99
        // becomes exactly 19.99, while new BigDecimal(19.99) would carry the double's long binary
        // expansion.
        request.amount = new BigDecimal(String.valueOf(orderSummary.grandtotal));
        VerificationCallback callback = new VerificationCallback() {
            @Override
            public final void onVerificationStarted() {
                BaseUpsellPaymentActivity.this.awaitingRetry = true;
            }
        };
        client.getClass();
        // dataCollector is created in onCreate, so this must not run before onCreate has finished.
        client.execute(new ThreeDSecureTask(client, request, callback));
    }

    public final void openPaymentPage() {
        // Marks the cart as updated before leaving, so the upsell flow treats the order as changed
        // on return.
        UpsellManager.getInstance().cartUpdated = true;
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("OrderSummary", orderSummary);
        // Sources from BC always open the payment page as a normal print checkout, whatever
        // printType is.
        if (SourceUtils.isFromBC(ProductManager.getInstance().source)) {
            intent.putExtra("INTENT_PARAM_PRODUCT", ProductType.NORMAL_PRINT);
            intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", CheckoutFactory.CheckoutType.NORMAL);
        } else {
            intent.putExtra("INTENT_PARAM_PRODUCT", printType);
            intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", checkoutWay);
        }
        intent.putExtra("INTENT_PARAM_ORDER_ID", checkoutReference);
        intent.putExtra("INTENT_PARAM_HAS_PROCEED_AS_NEW_ORDER", hasProceedAsNewOrder);
        startActivity(intent);
    }

    public final void openNextUpsell() {
        Intent intent = new Intent(this, UpsellTargets.getTargetUpsellActivity());
        intent.putExtra("INTENT_PARAM_PRODUCT", printType);
        intent.putExtra("INTENT_PARAM_ORDER_ID", checkoutReference);
        intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", checkoutWay);
        intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel);
        intent.putExtra("PayMethod", paymentMethod);
        startActivity(intent);
    }

    public final void payWithSavedCard(boolean keepCheckoutWay) {
        // Saved before any branch because the 3DS callbacks read pendingCheckoutWay later, in
        // startThreeDSecureVerification and onNonceCreated, and checkoutWay may be overwritten
        // below.
        pendingCheckoutWay = checkoutWay;
        // The 3DS path is taken only when 3DS is enabled in the payment settings and the upsell
        // also requires it; otherwise the saved card is charged directly.
        if (!(PaymentSettings.is3DSEnabled() && UpsellManager.getInstance().requires3DS)) {
            checkoutWithCreditCard(true, keepCheckoutWay);
        } else if (isPriceQueryNeeded()) {
            checkoutWay = CheckoutFactory.CheckoutType.UPSELL_ASK_PRICE;
            CheckoutFactory.getCheckoutFactory(checkoutWay)
                    .payWithCard(this, "cc", "", "", "", "", false, false, checkoutReference, false, false,
                    printType, false);
        } else {
            verifyCard(UpsellManager.getInstance().orderId);
        }
    }

    public void onCheckoutFinished() {
        UpsellManager.getInstance().getClass();
        if (UpsellManager.isLastUpsell()) {
            MultiProductManager.getInstance().getClass();
            if (MultiProductManager.isMultiProduct()) {
                continueMultiProductCheckout();
            } else {
                UpsellManager.getInstance().finishFlow(this);
            }
        } else {
            openNextUpsell();
        }
        // Progress is dismissed after the next page or finish has been started; any error from
        // dismissing is ignored.
        try {
            ProgressHelper.dismissProgress(this);
        } catch (Throwable ignored) {}
    }

    public final void proceedWithUpsell(boolean proceed) {
        // autoProceed keeps the caller's choice for the price or checkout result that arrives
        // later.
        autoProceed = proceed;
        UpsellManager.getInstance().getClass();
        int nextStep = EnumOrdinals.ordinal(UpsellManager.getNextStep());
        // Step 0 asks for the upsell price; steps 1 and 2 start a credit card checkout that keeps
        // the price-request checkout way.
        if (nextStep != 0) {
            if (nextStep == 1 || nextStep == 2) {
                checkoutWay = CheckoutFactory.CheckoutType.UPSELL_ASK_PRICE;
                checkoutWithCreditCard(false, true);
            }
        } else {
            queryUpsellPrice();
        }
    }

    public final void showPaymentFailedDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(LocaleHelper.getString(R.string.DLG_TITLE_PAYMENT_FAILED));
            builder.setMessage(LocaleHelper.getString(R.string.DLG_TEXT_NETWORK_ERROR_PAYMENT))
                    .setPositiveButton(R.string.TXT_OK, new DialogClickListener(4));
            // The dialog can only be dismissed with its button.
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
            ExceptionReporter.sendExceptionToGA(e);
        }
    }

    public final void handleSeparateOrderResult(JSONObject response) {
        try {
            // A null response shows a network error toast and no dialog.
            if (response == null) {
                CompatToast.makeText(this, LocaleHelper.getString(R.string.DLG_TEXT_NETWORK_ERROR_PAYMENT), 1).show();
            } else if (response.getBoolean("result")) {
                AccountManager.updateDirectly(response.optJSONObject("customerInfo"));
                CartSummary.convertPayResponseToOrderInfo(response, orderSummary);
                onSeparateOrderPaid();
            } else if (!response.getBoolean("result")) {
                handlePayFailure(response, false, false);
            }
        } catch (Exception e) {
            ExceptionReporter.sendExceptionToGA(e);
        }
    }

    public final void updateCart(String orderId, String nonceString, String productData, PaymentMethodNonce nonce) {
        CheckoutFactory.CheckoutType updateCart = CheckoutFactory.CheckoutType.UPDATE_CART;
        checkoutWay = updateCart;
        if (nonce != null) {
            CheckoutFactory.getCheckoutFactory(updateCart)
                    .payWithNonce(this, orderId, nonceString, productData, AccountManager.getRechargeAgreementId(),
                    checkoutReference, nonce, AccountManager.isPolicyAccepted(), printType, paymentMethod,
                    false, true, null, null);
        } else {
            CheckoutFactory.getCheckoutFactory(updateCart)
                    .payWithNonce(this, orderId, nonceString, productData, AccountManager.getRechargeAgreementId(),
                    checkoutReference, nonce, AccountManager.isPolicyAccepted(), printType, paymentMethod,
                    false, true, null, null);
        }
    }

    public final void checkoutWithCreditCard(boolean showPrice, boolean keepCheckoutWay) {
        // Without keepCheckoutWay the checkout becomes a cart update, which is how a multi-product
        // order is paid with the saved card.
        if (!keepCheckoutWay) {
            checkoutWay = CheckoutFactory.CheckoutType.UPDATE_CART;
        }
        // Mask the saved card number, showing only its last four digits
        String ccNumber = AccountManager.getCCNumber();
        if (!ccNumber.isEmpty()) {
            if (ccNumber.length() >= 4) {
                // Masks the saved number with twelve bullets and the last four digits, e.g.
                // "1234567812345678" becomes twelve bullets then "5678"; %S uppercases the tail,
                // which leaves digits unchanged.
                ccNumber = String.format("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022%S",
                        ccNumber.substring(ccNumber.length() - 4));
            } else {
                // Numbers shorter than four characters are appended whole after the bullets; an
                // empty number stays empty with no bullets.
                ccNumber = String.format("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022%S",
                        ccNumber);
            }
        }
        CheckoutFactory.getCheckoutFactory(checkoutWay)
                .payWithCard(this, "cc", ccNumber == null ? "" : ccNumber, "", "", "",
                AccountManager.getRememberForUser(), false, checkoutReference,
                false, AccountManager.isPolicyAccepted(), printType, showPrice);
    }

    @Override
    public final void onStartLoading() {
        showProgress();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        checkoutWay = CheckoutFactory.CheckoutType.UPSELL_ASK_PRICE;
        printType = ProductSettings.getCurrentProduct();
        AppLog.d("test mydeal", " product = " + printType);
        try {
            // Intent extras override the defaults set above; a bad extra is logged and the
            // defaults stay.
            fromGarleVel = getIntent().getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", false);
            Serializable serializableExtra = getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT");
            if (serializableExtra != null) {
                printType = (ProductType) serializableExtra;
            }
            checkoutReference = getIntent().getStringExtra("INTENT_PARAM_ORDER_ID");
            if (getIntent().hasExtra("PayMethod")) {
                paymentMethod = (PaymentMethod) getIntent().getSerializableExtra("PayMethod");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bundle != null) {
            AppLog.d("UpsellActivity", "onCreate--->savedInstanceState != null");
            // A saved checkout way replaces the intent-derived default, matching what
            // onSaveInstanceState stores.
            if (bundle.containsKey("INTENT_PARAM_CHECKOUT_WAY")) {
                checkoutWay = (CheckoutFactory.CheckoutType) bundle.getSerializable("INTENT_PARAM_CHECKOUT_WAY");
            }
        }
        // The Braintree client is created on every create and kept in dataCollector for later 3DS
        // verification.
        BraintreeClientHolder client = new BraintreeClientHolder(this, this);
        dataCollector = client;
        client.execute(new DispatchRunnable(client, 22));
        DeviceDataUtil.getDeviceDataCustom();
    }

    @Override
    public final void onError(Exception error) {
        try {
            ProgressHelper.dismissProgress(this);
        } catch (Throwable ignored) {}
        // Marked true on failure as well, so this flag means a 3DS result has come back, not that
        // a nonce exists.
        nonceReceived = true;
        // In the US locale an error only clears the retry flag; the cart is not updated without a
        // nonce.
        if (LocaleHelper.isUS()) {
            awaitingRetry = false;
            return;
        }
        // Verification failed after it started: update the cart without a nonce
        if (awaitingRetry) {
            awaitingRetry = false;
            updateCart(UpsellManager.getInstance().orderId, "", "", null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so that a recreated activity resumes with the same checkout way.
        bundle.putSerializable("INTENT_PARAM_CHECKOUT_WAY", checkoutWay);
    }

    @Override
    public final void onPayFailed(JSONObject response, boolean firstFlag, boolean secondFlag) {
        try {
            ProgressHelper.dismissProgress(this);
        } catch (Throwable ignored) {}
        try {
            // The free count is updated from the failure response before the error is handled, so
            // it stays current even when payment fails.
            if (response.has("customerInfo")) {
                JSONObject customerInfo = response.getJSONObject("customerInfo");
                if (customerInfo != null && customerInfo.has(AccountManager.KEY_FREE_COUNT)) {
                    AccountManager.updateFreeCount(customerInfo.getInt(AccountManager.KEY_FREE_COUNT));
                }
            }
            if (response.has("error")) {
                int errorCode = response.getInt("error");
                // Error 12 opens the payment page and skips the generic failure handling.
                if (12 == errorCode) {
                    goToPayment();
                    return;
                }
                // Error 11 reports the list of missing files when the response carries one.
                if (11 == errorCode && response.has("missingFiles")) {
                    JSONArray array = response.optJSONArray("missingFiles");
                    if (array != null) {
                        ArrayList<String> missingFiles = new ArrayList<>();
                        for (int index = 0; index < array.length(); index++) {
                            try {
                                missingFiles.add((String) array.get(index));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MissingFilesHandler.INSTANCE.getClass();
                            MissingFilesHandler.reportMissingFiles(missingFiles);
                        }
                    }
                }
            }
            // optInt defaults to -1, so a response without an error code goes to the generic
            // failure handling.
            if (23 == response.optInt("error", -1)) {
                handleSpecialError(response);
            } else {
                handlePayFailure(response, firstFlag, secondFlag);
            }
        } catch (Exception e) {
            ExceptionReporter.sendExceptionToGA(e);
        }
    }

    @Override
    public final void onAskPriceResult(JSONObject response) {}

    @Override
    public final void onPaymentCanceled() {}

    @Override
    public void onPaymentViewReady() {}

    @Override
    public final void onPaymentStarted() {}

    @Override
    public final void onPaymentPageClosed() {}
}
