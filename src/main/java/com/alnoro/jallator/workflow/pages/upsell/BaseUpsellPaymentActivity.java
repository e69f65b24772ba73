/*
 * Runs the payment part of an upsell screen. After a selection, a countdown or a decline, it
 * chooses one of several next steps: run a price query, show the card page, pay with a server
 * agreement nonce, run 3-D Secure verification, or move to the next upsell or the end of the flow.
 * Payment goes from startPaymentFlow either to showCreditCardPage or to onUpsellRedirect, which
 * requests a nonce, pays directly or starts verification in submitPayment; a verified nonce
 * returns through onNonceReceived and is paid as an UPSELL or UPDATE_CART checkout. Server answers
 * reach onResult and onStatusReceived, which update the account and orderSummary and then finish
 * the step, open PaymentActivity or show an error dialog. State is shared through the
 * UpsellManager, Cart and GarleVelHelper singletons, the inherited checkoutMode, printType and
 * checkoutReference, and the flags pendingCheckoutWay, awaitingRetry and hasProceedAsNewOrder;
 * onCreate must run first because it builds dataCollector.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import account.AccountManager;
import account.ApiUrls;
import account.RemoteConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.core.ApiClient;
import app.core.PromoManager;
import app.core.PromoResetHelper;

import app.upsell.UpsellPaymentCallback;
import app.upsell.UpsellPaymentCheckoutListener;

import app.photoedit.PhotoEditState;

import app.checkout.CheckoutFactory;

import com.braintreepayments.api.PaymentMethodNonce;
import com.braintreepayments.api.ThreeDSecureRequest;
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

import helpers.UpsellTargets;

import app.solnonia.McDealsHelper;

import jalvafen.BraintreeClientHolder;
import jalvafen.DeviceDataUtil;
import jalvafen.PaymentResultListener;

import app.common.AppLog;
import app.log.Logger;

import app.mask.MaskManager;

import app.garlevel.GarleVelHelper;

import notebook.NotebookParamHolder;

import payment.PaymentMethod;

import nordevio.NordeVioFlags;

import app.upsell4.ProductType;
import app.upsell4.UpsellWorkflow;

import app.ui3.LoadingDialogs;

import app.dispatch2.EnumOrdinalCodec;

import app.payments.threeds.ThreeDSecureHandler;
import app.payments.threeds.VerificationCallback;

import app.elrebex.CompatToast;

import app.analytics.tracking.DialogDismissListener;
import app.analytics.tracking.LocaleHelper;

import app.upsell3.ProductJsonManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

/**
 * Implements both the upsell callbacks and the payment result callbacks, so the same instance is
 * passed as the listener to the checkout factory, UpsellPaymentCallback, BraintreeClientHolder and
 * the 3DS handler.
 */
public abstract class BaseUpsellPaymentActivity extends BasePaymentActivity
        implements UpsellManager.UpsellCallback, PaymentResultListener {
    public static final int DEFAULT_VALUE;
    /**
     * Checkout way captured by startPaymentFlow before checkoutMode can change; submitPayment
     * restores checkoutMode from it, and onNonceReceived uses it to choose an UPDATE_CART or
     * UPSELL payment, dropping the nonce when it is null.
     */
    public CheckoutFactory.CheckoutType pendingCheckoutWay;
    /**
     * Created in onCreate; its paypalHelper field is set inside the withBraintreeClient callback,
     * and submitPayment reads that handler to run verification.
     */
    public BraintreeClientHolder dataCollector;
    /**
     * Built lazily by startPriceQuery and reused afterwards, so the product choice made when it
     * was first built stays for the life of this activity.
     */
    public PromoManager priceQuery;
    public PromoResetHelper paymentHelper;
    /**
     * Read from the launching intent in onCreate; it selects the branch of continueCheckoutFlow,
     * makes declineUpsell simply finish this screen for drawer and normal entrances, and is
     * forwarded to the next upsell and sign-in pages.
     */
    public boolean fromGarleVel = false;
    /**
     * Set by onDuplicateOrder and forwarded to PaymentActivity; in continueCheckoutFlow it sends a
     * giftbox order back to NORMAL checkout, and on the last GarleVel upsell it ends or continues
     * the flow instead of paying.
     */
    public boolean hasProceedAsNewOrder = false;
    /**
     * Holds the argument of the latest proceedAfterSelection call.
     */
    public boolean autoProceed = false;
    /**
     * Read from the Cart singleton's priceTotal when the instance is constructed; as a primitive
     * it does not follow later cart changes.
     */
    public double cartTotal = Cart.getInstance().priceTotal;
    /**
     * True once the 3DS lookup has succeeded and the challenge is continuing; onError falls back
     * to a nonce-less cart update only while it is true, and onNonceReceived clears it.
     */
    public boolean awaitingRetry = false;
    /**
     * Set by both onNonceReceived and onError, so it marks that a 3DS attempt has ended, whether
     * or not it succeeded.
     */
    public boolean nonceReceived = false;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onUpsellRedirect(String orderId) {
        showConnectingProgress();
        UpsellManager instance = UpsellManager.getInstance();
        String currentOrderId = UpsellManager.getInstance().upsellSource;
        // A missing key yields null, which is handled the same as false.
        Boolean useAgreement = (Boolean) instance.extraData.get(currentOrderId);
        if (useAgreement != null && useAgreement.booleanValue()) {
            if (!TextUtils.isEmpty(UpsellManager.getInstance().note)) {
                // Ask the server for a 3DS nonce bound to the stored agreement
                showConnectingProgress();
                ApiClient apiClient = ApiClient.getsInstance();
                String agreementId = UpsellManager.getInstance().note;
                UpsellPaymentCallback callback = new UpsellPaymentCallback(this);
                apiClient.getClass();
                HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlGetThreeDNonce());
                HashMap<String, String> params = new HashMap<>();
                // The session key is added only when one is held, before the agreement id joins
                // the parameters.
                ApiClient.addSessionKeyIfHave(params);
                params.put("agreement_id", agreementId);
                ApiClient.postRequest2(methodNameQueryMap, params, callback);
            } else {
                // The factory comes from the way saved by startPaymentFlow; it is given the
                // account's recharge agreement id with an empty nonce string and no nonce object.
                CheckoutFactory.getCheckoutFactory(pendingCheckoutWay)
                        .payWithNonce(this, UpsellManager.getInstance().upsellSource, "",
                        UpsellManager.getInstance().pendingOrderId,
                        AccountManager.getRechargeAgreementId(), checkoutReference, null,
                        AccountManager.isPolicyAccepted(), printType, paymentMethod, false, true, null, null);
            }
        } else {
            submitPayment(orderId);
        }
    }

    @Override
    public final void onSessionExpired() {
        upsellPending = true;
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("OrderSummary", orderSummary);
        intent.putExtra("INTENT_PARAM_PRODUCT", printType);
        intent.putExtra("INTENT_PARAM_ORDER_ID", checkoutReference);
        intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", checkoutMode);
        intent.putExtra("INTENT_PARAM_HAS_PROCEED_AS_NEW_ORDER", hasProceedAsNewOrder);
        startActivity(intent);
    }

    @Override
    public final void onPaymentNetworkError() {
        // A network failure only resets the checkout way to NORMAL; no dialog or navigation
        // happens here.
        checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
    }

    @Override
    public final void onUpsellSkipped() {
        // Upsell items are removed first so the upsell cart loses them too before the flow moves
        // on.
        UpsellManager.clearUpsellCartItems();
        MDCart.getInstance().clearOptionsOfType(printType);
        finishUpsellStep();
    }

    @Override
    public final void onDuplicateOrder() {
        // handleSeparateOrderResult reaches this after a separate-order payment succeeds, with
        // orderSummary already filled from the response.
        checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
        // Recorded here so later countdowns and pages of this screen see the order as split off.
        hasProceedAsNewOrder = true;
        upsellPending = true;
        // The shared Cart drops its upselling state before finishUpsellStep chooses the next
        // screen.
        Cart.getInstance().clearUpsellingState();
        finishUpsellStep();
    }

    /**
     * Hands the payment response to handleOrderComplete and ignores the message; not final, so
     * subclasses can replace it.
     */
    public void onPaySuccess(String message, JSONObject response) {
        handleOrderComplete(response);
    }

    @Override
    public final void onResult(JSONObject response) {
        Logger.d("UpsellActivity", "afterExecute");
        if (response.optInt("separate_order", 0) == 1) {
            handleSeparateOrderResult(response);
        } else {
            try {
                // Any failure while hiding the dialog is swallowed, so the response is still
                // handled.
                LoadingDialogs.dismissProgress(this);
            } catch (Throwable ignored) {}
            try {
                if (response.getBoolean("result")) {
                    AccountManager.updateDirectly(response.optJSONObject("customerInfo"));
                    CartSummary.convertPayResponseToOrderInfo(response, orderSummary);
                    onPaySuccess("", response);
                } else if (!response.getBoolean("result")) {
                    showPaymentErrorDialog(response, false, false);
                }
            } catch (Exception e) {
                AppLog.sendExceptionToGA(e);
            }
        }
    }

    public final void continueCheckoutFlow(Timer timer) {
        PaymentMethod creditCard = PaymentMethod.CREDIT_CARD;
        // The optional countdown timer is cancelled first so its scheduled tasks cannot run after
        // this decision.
        if (timer != null) {
            timer.cancel();
        }
        if (!fromGarleVel) {
            // Without fromGarleVel, only GIFTBOX products act here; any other product type leaves
            // the screen as it is.
            if (printType == ProductType.GIFTBOX) {
                // A split-off order is not paid: it goes back to NORMAL checkout, is marked
                // pending and opens the next upsell.
                if (hasProceedAsNewOrder) {
                    checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
                    upsellPending = true;
                    openNextUpsell();
                } else if (upsellPending) {
                    proceedAfterSelection(true);
                } else {
                    // A pending multi-product order with more than one selected upsell is paid as a
                    // cart update; otherwise only a credit card is charged, keeping the current
                    // checkout way.
                    if (GarleVelHelper.getInstance().isPendingOrder()) {
                        // This qualified app.upsell4.UpsellManager is a separate class from the
                        // unqualified UpsellManager in this package. Example: a pending order with
                        // two selected upsells calls startPaymentFlow(false), and if the card page
                        // is shown, showCreditCardPage switches to UPDATE_CART; with one selected
                        // upsell it falls through to the credit-card check.
                        if (app.upsell4.UpsellManager.getInstance().getSelectedUpsells().size() > 1) {
                            startPaymentFlow(false);
                            return;
                        }
                    }
                    // With any other payment method, and without a multi-upsell pending order,
                    // nothing is started.
                    if (paymentMethod == creditCard) {
                        startPaymentFlow(true);
                    }
                }
            }
        } else {
            UpsellManager.getInstance().getClass();
            if (UpsellManager.isLastUpsell()) {
                // Last upsell with nothing pending and no split order: pay now, with the same
                // pending-order rule as the branch above.
                if (!upsellPending && !hasProceedAsNewOrder) {
                    if (GarleVelHelper.getInstance().isPendingOrder()) {
                        if (app.upsell4.UpsellManager.getInstance().getSelectedUpsells().size() > 1) {
                            startPaymentFlow(false);
                            return;
                        }
                    }
                    if (paymentMethod == creditCard) {
                        startPaymentFlow(true);
                    }
                } else if (hasProceedAsNewOrder) {
                    if (GarleVelHelper.getInstance().isPendingOrder()) {
                        continueUpsellFlow();
                    } else {
                        UpsellManager.getInstance().finishFlow(this);
                    }
                } else {
                    // Reached when an upsell is pending on the last step.
                    proceedAfterSelection(true);
                }
            } else {
                UpsellManager.getInstance().getClass();
                // Only ordinals 0, 1 and 2 are handled; any other status value leaves the screen
                // as it is.
                int nextStep = EnumOrdinalCodec.ordinal(UpsellManager.getUpsellStatus());
                if (nextStep != 0) {
                    if (nextStep == 1 || nextStep == 2) {
                        openNextUpsell();
                    }
                } else if (AccountManager.hasLogin()) {
                    // A signed-in user gets address selection directly on this activity.
                    AccountManager.getAddressBook().showAddressSelection(this, false);
                } else {
                    // Not signed in: sign in first, then continue to the shipping address page
                    Intent intent = new Intent(this, SigninActivity.class);
                    Bundle bundle = new Bundle();
                    JSONObject info = responseObject;
                    // The held order response is sent as its JSON text, or an empty string when
                    // none is held, because JSONObject itself is not Serializable.
                    bundle.putSerializable("orderInfo", info == null ? "" : info.toString());
                    bundle.putSerializable("OrderSummary", orderSummary);
                    bundle.putSerializable("ShippingMethod", Cart.getInstance().shippingMethod);
                    bundle.putSerializable("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel);
                    bundle.putSerializable("INTENT_PARAM_PRODUCT", printType);
                    bundle.putSerializable("INTENT_PARAM_ORDER_ID", checkoutReference);
                    bundle.putSerializable("INTENT_PARAM_CHECKOUT_WAY", checkoutMode);
                    bundle.putSerializable("PayMethod", paymentMethod);
                    // The page data is nested in one bundle under jumpParam, apart from the
                    // SelectPage and ForwardPage extras added below.
                    intent.putExtra("jumpParam", bundle);
                    // SelectPage is 0 only for a deeplink workflow whose last product is
                    // CANVAS_SHIP, otherwise 1; if the check throws, the trace is printed and no
                    // SelectPage extra is added.
                    try {
                        UpsellManager.getInstance().getClass();
                        if (UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().workflowMode)) {
                            if (UpsellManager.getLastProductType() == ProductType.CANVAS_SHIP) {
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

    public final void declineUpsell(Timer timer) {
        // The timer is cancelled before any navigation so it cannot fire during the decline.
        if (timer != null) {
            timer.cancel();
        }
        UpsellManager.getInstance().getClass();
        String entrance = UpsellManager.getInstance().workflowMode.source;
        // The entrance stored in workflowMode.source picks the handling; a null source makes the
        // string switch throw NullPointerException, and an unknown one does nothing after the
        // timer is cancelled.
        switch (entrance) {
            case "drawer":
            case "normal":
                if (fromGarleVel) {
                    finish();
                } else {
                    if (GarleVelHelper.getInstance().isPendingOrder()) {
                        showUpsellFlow();
                    } else {
                        UpsellManager.getInstance().finishFlow(this);
                    }
                }
                // The upsell items are cleared after the navigation call in each of these
                // branches.
                UpsellManager.getInstance().upsellItems.clear();
                break;
            case "deeplink":
                {
                    // Clear the project of the deeplinked product and return to the start page
                    ProductType magnet = ProductType.MAGNET;
                    // Each product block below clears the deep link state and UTM data only when
                    // the stored deep link URL matches that product's upsell data.
                    if (magnet == UpsellManager.getLastProductType()) {
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.matchesDeepLinkUrl(UpsellManager.getUpsellData(magnet))) {
                            DeepLinkManager.sharedController().clearDeepLinkState();
                            DeepLinkManager.clearUtmData();
                        }
                    }
                    ProductType mask = ProductType.MASK;
                    if (mask == UpsellManager.getLastProductType()) {
                        // Mask items are cleared and the start page shown only when some exist;
                        // CLEAR_TOP removes the screens above it, and photo selection is not
                        // opened.
                        if (!MaskManager.getInstance().maskItems.isEmpty()) {
                            MaskManager.getInstance().clearMaskItems();
                            Intent intent = new Intent(this, StartActivity.class);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                        }
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.matchesDeepLinkUrl(UpsellManager.getUpsellData(mask))) {
                            DeepLinkManager.sharedController().clearDeepLinkState();
                            DeepLinkManager.clearUtmData();
                        }
                    }
                    if (ProductType.JOURNAL == UpsellManager.getLastProductType()) {
                        McNotebookParam param = NotebookParamHolder.getInstance().param;
                        // This reset needs all three conditions: a deeplink workflow, notebook
                        // params held, and McDealsHelper.isMcNotebook returning true.
                        boolean mcNotebookFromDeeplink = UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().workflowMode)
                                && param != null && McDealsHelper.isMcNotebook();
                        if (mcNotebookFromDeeplink) {
                            MaskManager.getInstance().clearMaskItems();
                            Intent intent = new Intent(this, StartActivity.class);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                        }
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.matchesDeepLinkUrl(UpsellManager.getUpsellData(ProductType.JOURNAL))) {
                            DeepLinkManager.sharedController().clearDeepLinkState();
                            DeepLinkManager.clearUtmData();
                        }
                    }
                    ProductType nordeVio = ProductType.NORDEVIO;
                    if (nordeVio == UpsellManager.getLastProductType()) {
                        // The start page is shown only when a selection was made, after the flags
                        // are reset.
                        if (NordeVioFlags.getInstance().hasSelection()) {
                            NordeVioFlags.getInstance().reset();

                            Intent intent = new Intent(this, StartActivity.class);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                        }
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.matchesDeepLinkUrl(UpsellManager.getUpsellData(nordeVio))) {
                            DeepLinkManager.sharedController().clearDeepLinkState();
                            DeepLinkManager.clearUtmData();
                        }
                    }
                    ProductType canvasShip = ProductType.CANVAS_SHIP;
                    if (canvasShip == UpsellManager.getLastProductType()) {
                        // The photo-edit state is reset and the start page shown only while deluxe
                        // is active.
                        if (PhotoEditState.getInstance().isDeluxeActive()) {
                            PhotoEditState.getInstance().reset();
                            Intent intent = new Intent(this, StartActivity.class);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                        }
                        DeepLinkManager controller = DeepLinkManager.sharedController();
                        UpsellManager.getInstance().getClass();
                        if (controller.matchesDeepLinkUrl(UpsellManager.getUpsellData(canvasShip))) {
                            DeepLinkManager.sharedController().clearDeepLinkState();
                            DeepLinkManager.clearUtmData();
                        }
                    }
                    // Runs for every deeplink decline, whatever product matched, after any start
                    // page has been launched.
                    UpsellManager.getInstance().leaveUpsellMode();
                    finish();
                    break;
                }
            default:
                break;
        }
    }

    public final void startPriceQuery() {
        // The price query always runs with UPSELL_ASK_PRICE as the checkout way, even when the
        // manager already exists.
        checkoutMode = CheckoutFactory.CheckoutType.UPSELL_ASK_PRICE;
        if (priceQuery == null) {
            // A BC workflow builds the manager without a product, any other with printType; its
            // answers return through UpsellPaymentCheckoutListener.
            if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().workflowMode)) {
                priceQuery = new PromoManager();
            } else {
                priceQuery = new PromoManager(printType);
            }
            priceQuery.callbacks = new UpsellPaymentCheckoutListener(this);
        }
        showConnectingProgress();
        priceQuery.checkout(false);
    }

    @Override
    public final void onNonceReceived(PaymentMethodNonce nonce) {
        awaitingRetry = false;
        nonceReceived = true;
        CheckoutFactory.CheckoutType way = pendingCheckoutWay;
        if (way == null) {
            try {
                LoadingDialogs.dismissProgress(this);
            } catch (Throwable ignored) {}
            return;
        }
        if (way == CheckoutFactory.CheckoutType.UPDATE_CART) {
            updateCart(UpsellManager.getInstance().upsellSource, nonce.getString(),
                    UpsellManager.getInstance().pendingOrderId, nonce);
        } else if (way == CheckoutFactory.CheckoutType.UPSELL) {
            // TextUtils.isEmpty is true for null as well, so a null upsellSource is sent as an
            // empty string.
            boolean empty = TextUtils.isEmpty(UpsellManager.getInstance().upsellSource);
            CheckoutFactory.getCheckoutFactory(pendingCheckoutWay)
                    .payWithNonce(this, empty ? "" : UpsellManager.getInstance().upsellSource,
                    nonce.getString(), UpsellManager.getInstance().pendingOrderId,
                    AccountManager.getRechargeAgreementId(), checkoutReference, nonce,
                    AccountManager.isPolicyAccepted(), ProductType.ALL, paymentMethod, false, true,
                    null, null);
        } else {
            try {
                LoadingDialogs.dismissProgress(this);
            } catch (Throwable ignored) {}
        }
    }

    public final void submitPayment(String nonce) {
        // Restores the checkout way saved by startPaymentFlow before verification starts.
        checkoutMode = pendingCheckoutWay;
        BraintreeClientHolder client = dataCollector;
        final ThreeDSecureRequest request = new ThreeDSecureRequest();
        request.setNonce(nonce);
        request.setEmail(AccountManager.getEmail());
        // The total goes through BigDecimal.toPlainString, so a value that String.valueOf prints
        // as 1.0E7 is sent as 10000000, without exponent notation.
        request.setAmount(new BigDecimal(String.valueOf(orderSummary.grandtotal)).toPlainString());
        final VerificationCallback callback = new VerificationCallback() {
            @Override
            public final void onVerificationStarted() {
                BaseUpsellPaymentActivity.this.awaitingRetry = true;
            }
        };
        // dataCollector and its 3DS handler are created in onCreate, so this must not run before
        // onCreate has finished. The handler passes the verified card to onNonceReceived and
        // failures to onError.
        final ThreeDSecureHandler handler = client.paypalHelper;
        // A lookup result marks verification as started, which lets onError fall back later, and
        // then continues the challenge; with no result, onError runs while awaitingRetry still has
        // its earlier value.
        handler.threeDSecureClient.performVerification(this, request, (lookupResult, lookupError) -> {
            if (lookupResult != null) {
                callback.onVerificationStarted();
                handler.threeDSecureClient.continuePerformVerification(BaseUpsellPaymentActivity.this, request, lookupResult);
            } else {
                onError(lookupError);
            }
        });
    }

    public final void openPaymentWithSummary() {
        // BC workflows open the payment page as a NORMAL_PRINT product with NORMAL checkout;
        // others pass the current product and checkout way.
        upsellPending = true;
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("OrderSummary", orderSummary);
        if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().workflowMode)) {
            intent.putExtra("INTENT_PARAM_PRODUCT", ProductType.NORMAL_PRINT);
            intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", CheckoutFactory.CheckoutType.NORMAL);
        } else {
            intent.putExtra("INTENT_PARAM_PRODUCT", printType);
            intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", checkoutMode);
        }
        intent.putExtra("INTENT_PARAM_ORDER_ID", checkoutReference);
        intent.putExtra("INTENT_PARAM_HAS_PROCEED_AS_NEW_ORDER", hasProceedAsNewOrder);
        startActivity(intent);
    }

    public final void openNextUpsell() {
        // The target activity comes from UpsellTargets; the extras use the same keys that onCreate
        // reads, so a screen built on this class picks up the product, order id, checkout way,
        // GarleVel flag and payment method.
        Intent intent = new Intent(this, UpsellTargets.getTargetUpsellActivity());
        intent.putExtra("INTENT_PARAM_PRODUCT", printType);
        intent.putExtra("INTENT_PARAM_ORDER_ID", checkoutReference);
        intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", checkoutMode);
        intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel);
        intent.putExtra("PayMethod", paymentMethod);
        startActivity(intent);
    }

    /**
     * Chooses how to pay. Unless 3DS is enabled in remote config and UpsellManager is waiting, the
     * card page is shown. Otherwise an empty upsellSource triggers a price query through the card
     * checkout, and a known one goes to onUpsellRedirect. Example: 3DS on, waiting, upsellSource
     * "" runs payWithCard under UPSELL_ASK_PRICE with empty card fields and showPrice false.
     */
    public final void startPaymentFlow(boolean keepCheckoutWay) {
        // Saved before any branch because the 3DS callbacks read pendingCheckoutWay later, in
        // submitPayment and onNonceReceived, and checkoutMode may be overwritten
        // below.
        pendingCheckoutWay = checkoutMode;
        if (!(RemoteConfig.is3DSEnabled() && UpsellManager.getInstance().waiting)) {
            showCreditCardPage(true, keepCheckoutWay);
        } else if (isPriceQueryNeeded()) {
            checkoutMode = CheckoutFactory.CheckoutType.UPSELL_ASK_PRICE;
            CheckoutFactory.getCheckoutFactory(checkoutMode)
                    .payWithCard(this, "cc", "", "", "", "", false, false, checkoutReference, false, false,
                    printType, false);
        } else {
            onUpsellRedirect(UpsellManager.getInstance().upsellSource);
        }
    }

    /**
     * On the last upsell, a pending order continues the flow and any other order ends it; an
     * earlier upsell opens the next one. The progress dialog is hidden afterwards in every case.
     * Not final, so subclasses can change where a finished step goes.
     */
    public void finishUpsellStep() {
        UpsellManager.getInstance().getClass();
        if (UpsellManager.isLastUpsell()) {
            if (GarleVelHelper.getInstance().isPendingOrder()) {
                continueUpsellFlow();
            } else {
                UpsellManager.getInstance().finishFlow(this);
            }
        } else {
            openNextUpsell();
        }
        try {
            LoadingDialogs.dismissProgress(this);
        } catch (Throwable ignored) {}
    }

    /**
     * Status ordinal 0 runs a price query; 1 or 2 shows the card page without a price, keeping the
     * UPSELL_ASK_PRICE way set just before it; any other value only stores the flag. Example:
     * ordinal 2 sets UPSELL_ASK_PRICE and calls showCreditCardPage(false, true), which keeps that
     * way.
     */
    public final void proceedAfterSelection(boolean proceed) {
        autoProceed = proceed;
        UpsellManager.getInstance().getClass();
        int nextStep = EnumOrdinalCodec.ordinal(UpsellManager.getUpsellStatus());
        if (nextStep != 0) {
            if (nextStep == 1 || nextStep == 2) {
                checkoutMode = CheckoutFactory.CheckoutType.UPSELL_ASK_PRICE;
                showCreditCardPage(false, true);
            }
        } else {
            startPriceQuery();
        }
    }

    /**
     * Not cancelable, so only the OK button, whose listener is built with code 4, closes it;
     * failures while building or showing it are reported, not thrown.
     */
    public final void showPaymentFailedDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(LocaleHelper.getString(R.string.DLG_TITLE_PAYMENT_FAILED));
            builder.setMessage(LocaleHelper.getString(R.string.DLG_TEXT_NETWORK_ERROR_PAYMENT))
                    .setPositiveButton(R.string.TXT_OK, new DialogDismissListener(4));
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    /**
     * A null response shows a long toast with the network error text. Result true updates the
     * account and orderSummary as onResult does, then treats the order as split off through
     * onDuplicateOrder. Result false shows the error dialog.
     */
    public final void handleSeparateOrderResult(JSONObject response) {
        try {
            if (response == null) {
                CompatToast.makeText(this, LocaleHelper.getString(R.string.DLG_TEXT_NETWORK_ERROR_PAYMENT), Toast.LENGTH_LONG).show();
            } else if (response.getBoolean("result")) {
                AccountManager.updateDirectly(response.optJSONObject("customerInfo"));
                CartSummary.convertPayResponseToOrderInfo(response, orderSummary);
                onDuplicateOrder();
            } else if (!response.getBoolean("result")) {
                showPaymentErrorDialog(response, false, false);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    /**
     * Always pays as UPDATE_CART and sets checkoutMode to it; the third argument fills the slot
     * where other calls pass pendingOrderId. onError calls this with empty strings and a null
     * nonce.
     */
    public final void updateCart(String orderId, String nonceString, String productData, PaymentMethodNonce nonce) {
        CheckoutFactory.CheckoutType updateCart = CheckoutFactory.CheckoutType.UPDATE_CART;
        checkoutMode = updateCart;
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

    public final void showCreditCardPage(boolean showPrice, boolean keepCheckoutWay) {
        // Switching to UPDATE_CART happens before the factory is chosen below, so the card page
        // runs under that way.
        if (!keepCheckoutWay) {
            checkoutMode = CheckoutFactory.CheckoutType.UPDATE_CART;
        }
        // Mask the saved card number, showing only its last four digits
        String ccNumber = AccountManager.getCCNumber();
        if (!TextUtils.isEmpty(ccNumber)) {
            // Example: 4111111111111234 becomes twelve bullets followed by 1234. A number shorter
            // than four characters is shown whole after the bullets, and %S upper-cases the text,
            // which only changes letters.
            if (ccNumber.length() >= 4) {
                ccNumber = String.format("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022%S",
                        ccNumber.substring(ccNumber.length() - 4));
            } else {
                ccNumber = String.format("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022%S",
                        ccNumber);
            }
        }
        // A null card number is passed as an empty string; showPrice is passed through unchanged.
        CheckoutFactory.getCheckoutFactory(checkoutMode)
                .payWithCard(this, "cc", ccNumber == null ? "" : ccNumber, "", "", "",
                AccountManager.getRememberForUser(), false, checkoutReference,
                false, AccountManager.isPolicyAccepted(), printType, showPrice);
    }

    @Override
    public final void onRequestStart() {
        showConnectingProgress();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Order matters here. checkoutMode starts as UPSELL_ASK_PRICE and printType as the last
        // upsell product. Intent extras then override the product, order id and payment method,
        // and a saved state overrides the checkout way. An extra that fails to cast stops the
        // remaining extras from being read, and the trace is only printed.
        super.onCreate(bundle);
        checkoutMode = CheckoutFactory.CheckoutType.UPSELL_ASK_PRICE;
        printType = UpsellManager.getLastProductType();
        Logger.d("test mydeal", " product = " + printType);
        try {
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
            Logger.d("UpsellActivity", "onCreate--->savedInstanceState != null");
            if (bundle.containsKey("INTENT_PARAM_CHECKOUT_WAY")) {
                checkoutMode = (CheckoutFactory.CheckoutType) bundle.getSerializable("INTENT_PARAM_CHECKOUT_WAY");
            }
        }
        // paypalHelper is set inside the callback given to withBraintreeClient rather than here,
        // and submitPayment relies on it.
        final BraintreeClientHolder client = new BraintreeClientHolder(this, this);
        dataCollector = client;
        client.withBraintreeClient(braintreeClient ->
                client.paypalHelper = new ThreeDSecureHandler(this, braintreeClient, this));
        DeviceDataUtil.getDeviceDataCustom();
    }

    @Override
    public final void onError(Exception error) {
        try {
            LoadingDialogs.dismissProgress(this);
        } catch (Throwable ignored) {}
        nonceReceived = true;
        if (LocaleHelper.isUS()) {
            awaitingRetry = false;
            return;
        }
        // Verification failed after it started: update the cart without a nonce
        if (awaitingRetry) {
            awaitingRetry = false;
            updateCart(UpsellManager.getInstance().upsellSource, "", "", null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("INTENT_PARAM_CHECKOUT_WAY", checkoutMode);
    }

    @Override
    public final void onStatusReceived(JSONObject response, boolean firstFlag, boolean secondFlag) {
        try {
            LoadingDialogs.dismissProgress(this);
        } catch (Throwable ignored) {}
        try {
            if (response.has("customerInfo")) {
                JSONObject customerInfo = response.getJSONObject("customerInfo");
                if (customerInfo != null && customerInfo.has(AccountManager.freeNumKey)) {
                    AccountManager.updateFreeCount(customerInfo.getInt(AccountManager.freeNumKey));
                }
            }
            if (response.has("error")) {
                int errorCode = response.getInt("error");
                // Error 12 opens the payment page, with the amount to pay that it carries, and skips
                // the generic failure handling.
                if (12 == errorCode) {
                    CartSummary.convertResponseToOrderInfo(response, orderSummary);
                    onSessionExpired();
                    return;
                }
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
                            ProductJsonManager.INSTANCE.resetPhotoUploads(missingFiles);
                        }
                    }
                }
            }
            // optInt with -1 as the default sends a response without an error key to the generic
            // dialog.
            if (23 == response.optInt("error", -1)) {
                showContactSupportDialog(response);
            } else {
                showPaymentErrorDialog(response, firstFlag, secondFlag);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    /**
     * These callbacks do nothing on this screen; refreshPaymentUi and onPaymentLogged stay
     * non-final so subclasses can fill them in.
     */
    @Override
    public final void startAuthFlow(JSONObject response) {}

    @Override
    public final void onPaymentCancelled() {}

    @Override
    public void refreshPaymentUi() {}

    @Override
    public final void onPaymentFinished() {}

    @Override
    public void onPaymentLogged() {}

    @Override
    public final void onPostUpsellLoaded() {}

    /**
     * A price query is needed while no 3DS nonce from the server is known for the upsell order.
     */
    public final boolean isPriceQueryNeeded() {
        // TextUtils.isEmpty treats null and an empty string alike, so either one means a price
        // query is needed.
        return TextUtils.isEmpty(UpsellManager.getInstance().upsellSource);
    }
}
