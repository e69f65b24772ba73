/*
 * Base for checkout strategies: subclasses implement one entry point per payment kind (nonce,
 * card, bank account, stored id) and route it through the static preCheckout or checkout helpers,
 * which hand a CheckoutCallback its submission. The static builders turn card or bank-account
 * input into the form-field map a checkout request sends, always with the account email.
 * addUpsellParams tags a map with the current upsell source and workflow.
 */
package app.checkout;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.braintreepayments.api.PaymentMethodNonce;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;

import account.AccountManager;

import app.analytics.tracking.LocaleHelper;
import app.common.AppLog;
import app.common.AppUtils;
import app.listeners.PaymentResponseHandler;
import app.log.Logger;
import payment.PaymentMethod;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellTracking;

import jalvafen.DeviceDataUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class PaymentCheckout {

    public abstract void payWithNonce(final PaymentResponseHandler event, final String serverPaymentNonce, final String clientPaymentNonce, final String expiredServerNonce, String rechargeAgreementId, final String payPal, final PaymentMethodNonce paymentNonce, boolean manage, final ProductType productType, final PaymentMethod paymentType, final boolean rememberedForUser, final boolean useServerNonces, String cardProductType, String cardProductSubType);

    public abstract void payWithCard(PaymentResponseHandler event, String paymentOption, String cardNumber, String expiryDate, String cvv, String userData, boolean saveLogin, boolean rememberMe, String code, boolean subscription, boolean chargeFlag, ProductType productTransientData, boolean isRechargeAgreementCheckboxChecked);

    public abstract void payWithElv(final PaymentResponseHandler event, final String accountHolderName, final String accountNumber, final String bankLocation, final String bankLocationId, final String bankName, final String rechargeAgreementId, final String userData, boolean saveLogin, final boolean rememberMe, final ProductType productType);

    public abstract void payWithStoredId(final PaymentActivity event, final ProductType productType, String paymentID, final PaymentMethod paymentMethod, final String cardIdentificationNumber);

    /**
     * Sends through submitWithType, so the payment method travels with the request; unlike
     * checkout, it never waits for device data.
     */
    public static final void preCheckout(final PaymentResponseHandler event, final CheckoutCallback callback, PaymentMethod paymentMethod) {
        callback.submitWithType(event, paymentMethod);
    }

    public static final void checkout(final PaymentResponseHandler event, final CheckoutCallback callback) {
        // Braintree, helper and recharge requests are held until DeviceDataUtil reports its device
        // data complete; any other callback is submitted at once on the calling thread.
        if (!(callback instanceof BraintreeCheckout.CheckoutRequest) && !(callback instanceof PaymentCheckoutHelper.CheckoutParams) && !(callback instanceof RechargeCheckout.BaseRechargeRequest)) {
            callback.submit(event);
        } else {
            DeviceDataUtil.waitDeviceData(new DeviceDataUtil.DeviceDataCompleteListener() {

                @Override
                public void onComplete() {
                    callback.submit(event);
                }
            });
        }
    }

    /**
     * Builds the card fields. The email is always set, and the cvv is set outside the US when it
     * is non-null. The number, expiry, postal code, issuing country and remember flag are set only
     * for a new card, and the recharge fields only when recharge is set. Any exception is logged,
     * and the fields added so far are returned.
     */
    @NonNull
    public static HashMap<String, String> getBaseCCParamters(String paymentOption, String cvv, boolean storedCard, String cc_num, String cc_exp, String userData , boolean rememberCard, boolean charge, boolean recharge) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("rdoPaymentOption", paymentOption);
            params.put("email", AccountManager.getEmail());

            if (!LocaleHelper.isUS() && cvv != null) {
                params.put("cc_cvv2", cvv);
            }
            if (!storedCard) {
                params.put("cc_num", cc_num);
                params.put("cc_exp", cc_exp);
                // A null or empty userData is sent as an empty postal code rather than being left
                // out.
                params.put("billing_postal_code", android.text.TextUtils.isEmpty(userData) ? "" : userData);
                params.put("country_of_issuance", AccountManager.getCCCountry());
                if(rememberCard){
                    params.put("remembered_for_user", "1");
                } else {
                    params.put("remembered_for_user", "0");
                }
                // Example: storedCard false, rememberCard true and recharge true with
                // paymentPending set give remembered_for_user 1, the account's recharge agreement
                // id, and update_cc_exp_to equal to cc_exp.
                if(recharge){
                    params.put("recharge_agreement_id", AccountManager.getRechargeAgreementId());
                    if(BasePaymentActivity.paymentPending)params.put("update_cc_exp_to", cc_exp);
                }
            }
            // The two browser fields are sent together or not at all.
            if(AppUtils.getBrowserInfoAcceptHeader() != null && AppUtils.getBrowserInfoUserAgent() != null) {
                params.put("barclay_browser_acceptHeader", AppUtils.getBrowserInfoAcceptHeader());
                params.put("barclay_browser_userAgent", AppUtils.getBrowserInfoUserAgent());
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        return params;
    }

    /**
     * Builds the bank-account fields. The account number goes under the cc_num key, and
     * remembered_for_user is fixed at 1.
     */
    @NonNull
    public static HashMap<String, String> getBaseELVParamters(String paymentOption,String accountHolderName, String accountNumber, String bankLocation,
                                                              String bankLocationId,String bankName, String rechargeAgreementId, boolean rememberCard) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("rdoPaymentOption", paymentOption);
            params.put("email", AccountManager.getEmail());
            params.put("elv_accountHolderName", accountHolderName);
            params.put("cc_num", accountNumber);
            params.put("elv_bankLocation", bankLocation);
            params.put("elv_bankLocationId", bankLocationId);
            params.put("elv_bankName", bankName);
            params.put("remembered_for_user", "1");
            params.put("recharge_agreement_id", rechargeAgreementId);
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        return params;
    }

    /**
     * The two ways a request is sent: preCheckout calls submitWithType, and checkout calls submit,
     * possibly after the device-data wait.
     */
    public interface CheckoutCallback {
        void submitWithType(PaymentResponseHandler event, PaymentMethod paymentMethod);

        void submit(PaymentResponseHandler event);
    }

    /**
     * Looks up the source and workflow for the current upsell mode and copies each into params
     * only when it is non-empty, so an empty value never adds or overwrites a field. Both values
     * are logged either way.
     */
    public static void addUpsellParams(Map<String, String> params) {
        HashMap<String, String> upsellParams = UpsellTracking.getUpsellSource(UpsellManager.getInstance().upsellMode);
        String upsellSource = upsellParams.get("upsell_source");
        String upsellWorkflow = upsellParams.get("upsell_workflow");
        Logger.i("PreCheckout", "upsellSource: " + upsellSource + "  upsellWorkflow: " + upsellWorkflow);
        if (!TextUtils.isEmpty(upsellSource)) {
            params.put("upsell_source", upsellSource);
        }
        if (!TextUtils.isEmpty(upsellWorkflow)) {
            params.put("upsell_workflow", upsellWorkflow);
        }
    }
}
