/*
 * Checkout strategy that packs each payment entry point's inputs into a request object and sends
 * the merged form through SyleNiaApi's upload. Each request object extends BaseParams and supplies
 * only its own fields through toParams. BaseParams merges those fields over the cart checkout
 * params, adds the upsell order id, sets the checkout-clicked flag and uploads with an empty file
 * map. Stored ids go through preCheckout and submitWithType, which report through
 * FileCheckoutCallback with the payment method; the other three kinds go through checkout and
 * submit, which report through SimpleUploadCallback.
 */
package app.checkout;

import android.text.TextUtils;

import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.GooglePayCardNonce;
import com.braintreepayments.api.LocalPaymentNonce;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PaymentMethodNonce;
import com.braintreepayments.api.SamsungPayNonce;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import app.common.AppLog;
import app.drawer.RestoreOrderManager;
import app.listeners.PaymentResponseHandler;
import app.log.Logger;
import payment.PaymentMethod;
import app.upload2.SyleNiaApi;
import app.upsell4.ProductType;

import java.io.File;
import java.util.HashMap;

public final class PaymentMethodCheckout extends PaymentCheckout {

    @Override
    public void payWithNonce(final PaymentResponseHandler event, final String serverPaymentNonce, final String clientPaymentNonce, final String expiredServerNonce, String rechargeAgreementId, final String userData, final PaymentMethodNonce paymentNonce, boolean saveLogin, final ProductType productType, final PaymentMethod paymentType, final boolean rememberedForUser, final boolean useServerNonces, String cardProductType, String cardProductSubType) {
        // The card product type becomes the ccMask of NonceParams.
        checkout(event, new NonceParams(serverPaymentNonce, clientPaymentNonce, expiredServerNonce, rechargeAgreementId, paymentNonce, paymentType, rememberedForUser, useServerNonces, cardProductType));
    }

    @Override
    public void payWithCard(final PaymentResponseHandler event, final String paymentOption, String cardNumber, String expiryDate, String cvv, String userData, boolean saveLogin, boolean rememberMe, String code, boolean subscription, boolean chargeFlag, ProductType productTransientData, boolean isRechargeAgreementCheckboxChecked) {
        // Argument order matters: saveLogin becomes rememberCard and rememberMe becomes
        // useStoredCard, so rememberMe true sends a stored-card request with no number or expiry.
        checkout(event, new CcParams(paymentOption, cardNumber, expiryDate, cvv, saveLogin, rememberMe, chargeFlag, isRechargeAgreementCheckboxChecked));
    }

    @Override
    public void payWithElv(final PaymentResponseHandler event, final String accountHolderName, final String accountNumber, final String bankLocation, final String bankLocationId, final String bankName, final String rechargeAgreementId, final String userData, boolean saveLogin, final boolean rememberMe, final ProductType productType) {
        checkout(event, new ElvParams(accountHolderName, accountNumber, bankLocation, bankLocationId, bankName, rechargeAgreementId, rememberMe));
    }

    @Override
    public void payWithStoredId(final PaymentActivity event, final ProductType productType, String paymentID, final PaymentMethod paymentMethod, final String cardIdentificationNumber) {
        // Stored ids take the preCheckout path, so the payment method reaches FileCheckoutCallback
        // and the progress indicator is shown.
        preCheckout(event, new PaymentIdParams(paymentID), paymentMethod);
    }

    /**
     * Card request. toParams delegates to getBaseCCParamters with an empty postal code, so a new
     * card is sent with billing_postal_code empty.
     */
    public static final class CcParams extends BaseParams {

        public String paymentOption;
        public String cardNumber;
        public String cvv;
        public String expiryDate;
        public boolean rememberCard;
        public boolean useStoredCard;
        public boolean chargeFlag;
        public boolean rechargeAgreement;

        public CcParams(String paymentOption, String cardNumber, String expiryDate, String cvv, boolean rememberCard, boolean useStoredCard, boolean chargeFlag, boolean rechargeAgreement) {
            this.paymentOption = paymentOption;
            this.cardNumber = cardNumber;
            this.expiryDate = expiryDate;
            this.cvv = cvv;
            this.rememberCard = rememberCard;
            this.useStoredCard = useStoredCard;
            this.chargeFlag = chargeFlag;
            this.rechargeAgreement = rechargeAgreement;
        }

        @Override
        public HashMap<String, String> toParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            try {
                // The outer catch leaves the empty map above in place if the call itself throws.
                params = PaymentCheckout.getBaseCCParamters(paymentOption, cvv, useStoredCard, cardNumber, expiryDate, "", rememberCard, chargeFlag, rechargeAgreement);
            } catch (Exception e) {
                AppLog.sendExceptionToGA(e);
            }
            return params;
        }
    }

    /**
     * Bank-account request; toParams always sends the payment option elv.
     */
    public static final class ElvParams extends BaseParams {

        public String accountHolderName;
        public String accountNumber;
        public String bankLocation;
        public String bankLocationId;
        public String bankName;
        public String rechargeAgreementId;
        public boolean rememberCard;

        public ElvParams(String accountHolderName, String accountNumber, String bankLocation,
                         String bankLocationId, String bankName, String rechargeAgreementId, boolean rememberCard) {
            this.accountHolderName = accountHolderName;
            this.accountNumber = accountNumber;
            this.bankLocation = bankLocation;
            this.bankLocationId = bankLocationId;
            this.bankName = bankName;
            this.rechargeAgreementId = rechargeAgreementId;
            // A null recharge id is stored as an empty string, so recharge_agreement_id is still
            // sent, just empty.
            if(rechargeAgreementId == null){
                this.rechargeAgreementId = "";
            }
            this.rememberCard = rememberCard;
        }

        @Override
        public HashMap<String, String> toParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            try {
                params = PaymentCheckout.getBaseELVParamters("elv",accountHolderName,  accountNumber, bankLocation,
                        bankLocationId, bankName, rechargeAgreementId, rememberCard);
            } catch (Exception e) {
                AppLog.sendExceptionToGA(e);
            }
            return params;
        }
    }

    /**
     * Braintree nonce request. The fields it sends depend on the runtime type of the nonce and,
     * for wallet and local payments, on paymentType.
     */
    public static final class NonceParams extends BaseParams {

        public String serverPaymentNonce;
        public String clientPaymentNonce;
        public String expiredServerNonce;
        public String rechargeAgreementId;
        public PaymentMethodNonce paymentNonce;
        public PaymentMethod paymentType;
        public boolean rememberedForUser;
        public boolean useServerNonces;
        public String ccMask;

        public NonceParams(String serverPaymentNonce, String clientPaymentNonce, String expiredServerNonce,
                           String rechargeAgreementId, PaymentMethodNonce paymentNonce, PaymentMethod paymentType,
                           boolean rememberedForUser, boolean useServerNonces, String ccMask) {
            this.serverPaymentNonce = serverPaymentNonce;
            this.clientPaymentNonce = clientPaymentNonce;
            this.expiredServerNonce = expiredServerNonce;
            this.useServerNonces = useServerNonces;
            this.rechargeAgreementId = rechargeAgreementId;
            this.paymentNonce = paymentNonce;
            this.paymentType = paymentType;
            this.rememberedForUser = rememberedForUser;
            this.ccMask = ccMask;
        }

        @Override
        public HashMap<String, String> toParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            try {
                // The option is always bt, and with no nonce this is the only field sent.
                params.put("rdoPaymentOption", "bt");
                if (!(paymentNonce == null)) {
                    String nonceOption = null;
                    // With server nonces on, the client nonce string is left out, and for card
                    // nonces the server, client and expired server nonces are sent instead.
                    if (!useServerNonces) {
                        params.put("payment_nonce", paymentNonce.getString());
                    }
                    // A card nonce whose paymentType is GOOGLE_PAY takes this branch before the
                    // CardNonce branch below, so it is tagged GPAY and gets none of the card
                    // fields.
                    if (paymentNonce instanceof GooglePayCardNonce || (paymentType == PaymentMethod.GOOGLE_PAY && paymentNonce instanceof CardNonce)) {
                        nonceOption = "GPAY";
                    } else if (paymentNonce instanceof SamsungPayNonce) {
                        nonceOption = "SAMS";
                    } else if (paymentNonce instanceof PayPalAccountNonce) {
                        nonceOption = "OTCH";
                    } else if (paymentNonce instanceof LocalPaymentNonce) {
                        // A local payment nonce is tagged by paymentType. Any other payment type
                        // leaves nonceOption null, so no nonceOption field is sent.
                        if (paymentType == PaymentMethod.IDEAL) {
                            nonceOption = "IDEL";
                        } else if (paymentType == PaymentMethod.BANCONTACT) {
                            nonceOption = "BNCT";
                        } else if (paymentType == PaymentMethod.P24) {
                            nonceOption = "P24";
                        } else if (paymentType == PaymentMethod.SOFORT_BRAIN_TREE) {
                            nonceOption = "KPNS";
                        }
                    } else if (paymentNonce instanceof CardNonce) {
                        // Example: a CardNonce with rememberedForUser false, a recharge id and
                        // useServerNonces false sends payment_nonce, cc_num_last4,
                        // remembered_for_user 0, recharge_agreement_id and nonceOption CC, plus
                        // cc_mask when it is set.
                        nonceOption = "CC";
                        CardNonce cardNonce = (CardNonce) paymentNonce;
                        params.put("cc_num_last4", cardNonce.getLastFour());
                        if(rememberedForUser){
                            params.put("remembered_for_user", "1");
                        } else {
                            params.put("remembered_for_user", "0");

                        }
                        // A null or empty recharge id, mask or server nonce is left out rather
                        // than sent blank.
                        if(!TextUtils.isEmpty(rechargeAgreementId )) {
                            params.put("recharge_agreement_id", rechargeAgreementId);
                        }
                        if(!TextUtils.isEmpty(ccMask)) {
                            params.put("cc_mask", ccMask);
                        }

                        if(useServerNonces){
                            if(!TextUtils.isEmpty(serverPaymentNonce)) {
                                params.put("server_payment_nonce", serverPaymentNonce);
                            }
                            if(!TextUtils.isEmpty(clientPaymentNonce)) {
                                params.put("client_payment_nonce", clientPaymentNonce);
                            }
                            if(!TextUtils.isEmpty(expiredServerNonce)) {
                                params.put("expired_server_payment_nonce", expiredServerNonce);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(nonceOption)) {
                        params.put("nonceOption", nonceOption);
                    }
                }
            } catch (Exception e) {
                AppLog.sendExceptionToGA(e);
            }
            return params;
        }
    }

    /**
     * Stored-payment request that sends only paymentID; BaseParams adds the cart and order fields.
     */
    public static final class PaymentIdParams extends BaseParams {

        public String paymentId;

        public PaymentIdParams(String paymentId) {
            this.paymentId = paymentId;
        }

        @Override
        public HashMap<String, String> toParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            try {
                params.put("paymentID", this.paymentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return params;
        }
    }

    /**
     * Sending logic shared by every request above. Both methods build the same map: cart checkout
     * params first, then the request's own fields, which replace any cart key of the same name,
     * then original_order_id last.
     */
    public static abstract class BaseParams implements CheckoutCallback {

        public abstract HashMap<String, String> toParams();

        @Override
        public void submitWithType(PaymentResponseHandler event, PaymentMethod paymentMethod) {
            try {
                HashMap<String, String> params = MDSelfSelbeDexCart.getInstance().getCheckoutParams();
                params.putAll(toParams());
                params.put("original_order_id", UpsellManager.getInstance().upsellOrderId);
                // no image path is available here, so no file is attached to the upload
                HashMap<String, File> files = new HashMap<>();
                // Set before the upload is issued. SimpleCheckoutCallback clears it on success,
                // and CheckoutResponseCallback clears it on a failed server result.
                RestoreOrderManager.setCheckoutClicked(true);
                Logger.d("Holiday-Checkout", params.keySet().toString());
                // The cast requires any non-null handler here to be a BasePaymentActivity. Any
                // other handler type throws ClassCastException, which the catch below logs, and no
                // upload is sent.
                if (event != null) {
                    ((BasePaymentActivity) event).showConnectingProgress();
                }
                // FileCheckoutCallback gets no file, so on success it only forwards the data with
                // the payment method.
                SyleNiaApi.getInstance().upload(params, files, new FileCheckoutCallback(null, event, paymentMethod));
            } catch (Exception e) {
                // Failures are only logged, and the handler is not notified.
                AppLog.error(e.toString());
            }
        }

        @Override
        public void submit(PaymentResponseHandler event) {
            try {
                // The handler is reset before the request is built, where submitWithType shows
                // progress instead.
                if (event != null) {
                    event.onReset();
                }
                HashMap<String, String> params = MDSelfSelbeDexCart.getInstance().getCheckoutParams();
                params.putAll(toParams());
                params.put("original_order_id", UpsellManager.getInstance().upsellOrderId);
                HashMap<String, File> files = new HashMap<>();
                RestoreOrderManager.setCheckoutClicked(true);
                Logger.d("Holiday-Checkout", params.keySet().toString());
                // SimpleUploadCallback is given only the handler, with no payment method.
                SyleNiaApi.getInstance().upload(params, files, new SimpleUploadCallback(event));
            } catch (Exception e) {
                AppLog.error(e.toString());
            }
        }
    }
}
