/*
 * Builds the same kinds of payment requests as BraintreeCheckout in a reduced form, and posts
 * every one of them to the checkout endpoint. The payWith methods wrap their arguments in a nested
 * request and hand it to the inherited checkout, or to preCheckout for stored ids.
 * SimpleCheckoutRequest fills the shared cart fields, exports the cart JSON for the request's
 * product type, raises the RestoreOrderManager checkout-clicked flag and uploads through
 * ApiClient. It hands the reply to SimpleCheckoutCallback or SimpleCheckoutCallbackWithType.
 * Unlike the Braintree requests, these add no pay_way tag or device_data, and they send
 * pretend_post_upsell as "1".
 */
package app.checkout;

import account.ApiUrls;

import android.text.TextUtils;

import app.common.AppLog;
import app.core.ApiClient;
import app.drawer.RestoreOrderManager;
import app.listeners.PaymentResponseHandler;
import app.upsell4.ProductType;
import app.util6.AppUtils;

import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.GooglePayCardNonce;
import com.braintreepayments.api.LocalPaymentNonce;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PaymentMethodNonce;
import com.braintreepayments.api.SamsungPayNonce;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;

import payment.PaymentMethod;

import java.util.HashMap;

public final class SimpleCheckout extends PaymentCheckout {

    @Override
    public final void payWithNonce(PaymentResponseHandler handler, String identifierMessage, String ccNumLastFour, String ccType, String rechargeAgreementId, String ipAddress, PaymentMethodNonce nonce, boolean rememberSecurityCode, ProductType productType, PaymentMethod addLoveYouCard, boolean rememberedByUser, boolean saveCardOnFile, String ccMask, String billingPostalCode) {
        // This nonce request carries no billing postal code, so card nonces are sent without
        // billing_postal_code.
        checkout(handler, new SimpleNonceCheckout(rechargeAgreementId, nonce, productType, addLoveYouCard, rememberedByUser, ccMask));
    }

    @Override
    public final void payWithCard(PaymentResponseHandler handler, String identifierMessage, String ccNumLastFour, String ccType, String ccNumber, String ipAddress, boolean rememberedByUser, boolean rememberSecurityCode, String securityCode, boolean saveCardOnFile, boolean startedFromPaymentPool, ProductType sourceUpsell, boolean waiting) {
        checkout(handler, new SimpleCreditCardCheckout(identifierMessage, ccNumLastFour, ccType, ccNumber, rememberedByUser, rememberSecurityCode, startedFromPaymentPool, sourceUpsell, waiting));
    }

    @Override
    public final void payWithElv(PaymentResponseHandler handler, String bankAccount, String swift, String accountIdentifier, String nameOfBank, String ccType, String ccNumLastFour, String ccToken, boolean startedFromPaymentPool, boolean saveCardOnFile, ProductType productType) {
        checkout(handler, new SimpleElvCheckout(bankAccount, swift, accountIdentifier, nameOfBank, ccType, ccNumLastFour, saveCardOnFile, productType));
    }

    /**
     * Stored-id request: a single paymentID entry and no nonceOption.
     */
    public static final class SimplePaymentIdCheckout extends SimpleCheckoutRequest {
        public String paymentId;

        public SimplePaymentIdCheckout(ProductType type, String paymentId) {
            super(type);
            this.paymentId = paymentId;
        }

        @Override
        public final HashMap<String, String> buildParameters() {
            HashMap<String, String> parameter = new HashMap();
            try {
                parameter.put("paymentID", paymentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parameter;
        }
    }

    @Override
    public final void payWithStoredId(PaymentActivity handler, ProductType productType, String paymentIdDeleteUrl, PaymentMethod addLoveYouCard, String name) {
        // Stored ids take the preCheckout path; the other payWith methods use checkout.
        preCheckout(handler, new SimplePaymentIdCheckout(productType, paymentIdDeleteUrl), addLoveYouCard);
    }

    /**
     * Nonce request with the same nonceOption mapping as the Braintree one, but without pay_way
     * tags, billing postal code or issuing country.
     */
    public static final class SimpleNonceCheckout extends SimpleCheckoutRequest {
        public String rechargeAgreementId;

        public PaymentMethodNonce nonce;

        public PaymentMethod paymentType;

        public boolean rememberedForUser;

        public String ccMask;

        public SimpleNonceCheckout(String rechargeAgreementId, PaymentMethodNonce nonce, ProductType type, PaymentMethod paymentType, boolean rememberedForUser, String ccMask) {
            super(type);
            this.rechargeAgreementId = rechargeAgreementId;
            this.nonce = nonce;
            this.paymentType = paymentType;
            this.rememberedForUser = rememberedForUser;
            this.ccMask = ccMask;
        }

        @Override
        public final HashMap<String, String> buildParameters() {
            HashMap<String, String> parameter = new HashMap();
            try {
                parameter.put("rdoPaymentOption", "bt");
                String nonceOption = null;
                // A null nonce yields a map with only rdoPaymentOption "bt".
                if (nonce != null) {
                    parameter.put("payment_nonce", nonce.getString());
                } else {
                    return parameter;
                }
                // First match wins, so a CardNonce with paymentType GOOGLE_PAY is sent as GPAY
                // without the card fields below.
                if (nonce instanceof GooglePayCardNonce) {
                    nonceOption = "GPAY";
                } else if (paymentType == PaymentMethod.GOOGLE_PAY && nonce instanceof CardNonce) {
                    nonceOption = "GPAY";
                } else if (nonce instanceof SamsungPayNonce) {
                    nonceOption = "SAMS";
                } else if (nonce instanceof PayPalAccountNonce) {
                    nonceOption = "OTCH";
                } else if (nonce instanceof LocalPaymentNonce) {
                    if (paymentType == PaymentMethod.IDEAL) {
                        nonceOption = "IDEL";
                    } else if (paymentType == PaymentMethod.BANCONTACT) {
                        nonceOption = "BNCT";
                    } else if (paymentType == PaymentMethod.P24) {
                        nonceOption = "P24";
                    } else if (paymentType == PaymentMethod.SOFORT_BRAIN_TREE) {
                        nonceOption = "KPNS";
                    }
                } else if (nonce instanceof CardNonce) {
                    // Card nonces add the last four digits and remembered_for_user "1" or "0"; the
                    // agreement id and mask are added only when non-empty.
                    nonceOption = "CC";
                    parameter.put("cc_num_last4", ((CardNonce) nonce).getLastFour());
                    if (rememberedForUser) {
                        parameter.put("remembered_for_user", "1");
                    } else {
                        parameter.put("remembered_for_user", "0");
                    }
                    if (!TextUtils.isEmpty(rechargeAgreementId)) {
                        parameter.put("recharge_agreement_id", rechargeAgreementId);
                    }
                    if (!TextUtils.isEmpty(ccMask)) {
                        parameter.put("cc_mask", ccMask);
                    }
                }
                if (!TextUtils.isEmpty(nonceOption)) {
                    parameter.put("nonceOption", nonceOption);
                }
            } catch (Exception e) {
                // Errors go to AppLog.sendExceptionToGA and the partly filled map is still
                // returned; nonceOption is put last, so it is missing after a failure in the steps
                // above.
                AppLog.sendExceptionToGA(e);
            }
            return parameter;
        }
    }

    /**
     * Card request whose postal code is always passed to the base builder as an empty string.
     * Whatever that builder returns, null included, is returned unchanged, and submit turns a null
     * into an empty map.
     */
    public static final class SimpleCreditCardCheckout extends SimpleCheckoutRequest {
        public String cardholderName;

        public String expirationMonth;

        public String expirationYear;

        public String cardNumber;

        public boolean saveCard;

        public boolean recurring;

        public boolean authorizeOnly;

        public boolean liabilityShift;

        public SimpleCreditCardCheckout(String cardholderName, String expirationMonth, String expirationYear, String cardNumber, boolean saveCard, boolean recurring, boolean authorizeOnly, ProductType type, boolean liabilityShift) {
            super(type);
            this.cardholderName = cardholderName;
            this.expirationMonth = expirationMonth;
            this.expirationYear = expirationYear;
            this.cardNumber = cardNumber;
            this.saveCard = saveCard;
            this.recurring = recurring;
            this.authorizeOnly = authorizeOnly;
            this.liabilityShift = liabilityShift;
        }

        @Override
        public final HashMap<String, String> buildParameters() {
            return PaymentCheckout.getBaseCCParamters(this.cardholderName, this.cardNumber, this.recurring, this.expirationMonth, this.expirationYear, "", this.saveCard, this.authorizeOnly, this.liabilityShift);
        }
    }

    public static final class SimpleElvCheckout extends SimpleCheckoutRequest {
        public String accountNumber;

        public String bankCode;

        public String accountHolder;

        public String bankName;

        public String address;

        public String postalCode;

        public boolean saveForLater;

        public SimpleElvCheckout(String accountNumber, String bankCode, String accountHolder, String bankName, String address, String postalCode, boolean saveForLater, ProductType type) {
            super(type);
            this.accountNumber = accountNumber;
            this.bankCode = bankCode;
            this.accountHolder = accountHolder;
            this.bankName = bankName;
            this.address = address;
            this.postalCode = postalCode;
            // A null postal code becomes an empty string before it reaches getBaseELVParamters.
            if (this.postalCode == null) {
                this.postalCode = "";
            }
            this.saveForLater = saveForLater;
        }

        @Override
        public final HashMap<String, String> buildParameters() {
            return PaymentCheckout.getBaseELVParamters("elv", accountNumber, bankCode, accountHolder, bankName, address, postalCode, saveForLater);
        }
    }

    /**
     * Base of these requests: submit and submitWithType build the same map and both post to
     * urlCheckout, differing only in the callback they pass.
     */
    public static abstract class SimpleCheckoutRequest implements CheckoutCallback {
        public ProductType printType;

        public abstract HashMap<String, String> buildParameters();

        public SimpleCheckoutRequest(ProductType printType) {
            this.printType = printType;
        }

        @Override
        public final void submit(PaymentResponseHandler handler) {
            try {
                // A null map is replaced with an empty one, so the cart fields are still sent.
                HashMap<String, String> parameter = buildParameters();
                if (parameter == null) {
                    parameter = new HashMap();
                }
                String cartId = Cart.getInstance().cartGuid;
                parameter.put("cartID", cartId);
                // Only the print type decides this field: NORMAL_PRINT gives "4" and every other
                // type gives "0", with no upsell status or workflow check.
                parameter.put("support_post_upsell", this.printType != ProductType.NORMAL_PRINT ? "0" : "4");
                // pretend_post_upsell is "1" on this path, where the Braintree requests send "0".
                parameter.put("pretend_post_upsell", "1");
                parameter.put("is_all_square_photos", Cart.getInstance().allItemsFitSize() ? "1" : "0");
                Cart.ExportResult result = Cart.getInstance().buildCartJson(this.printType);
                // The flag is raised and the upload made only when the export has data; otherwise
                // the app goes back to the main launcher.
                if (result.hasData()) {
                    parameter.put("fileName", cartId + ".json");
                    RestoreOrderManager.setCheckoutClicked(true);
                    ApiClient.postUploadWithDeviceInfo(ApiUrls.urlCheckout(), parameter, result.data, new SimpleCheckoutCallback(handler, result));
                    return;
                }
                AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
            } catch (Exception e) {
                // Exceptions are logged, and the handler gets no callback.
                AppLog.error(e.toString());
            }
        }

        /**
         * Same request as submit, but the callback also carries paymentType, so the handler learns
         * which method was used.
         */
        @Override
        public final void submitWithType(PaymentResponseHandler handler, PaymentMethod paymentType) {
            try {
                HashMap<String, String> parameter = buildParameters();
                if (parameter == null) {
                    parameter = new HashMap();
                }
                String cartId = Cart.getInstance().cartGuid;
                parameter.put("cartID", cartId);
                parameter.put("support_post_upsell", this.printType != ProductType.NORMAL_PRINT ? "0" : "4");
                parameter.put("pretend_post_upsell", "1");
                parameter.put("is_all_square_photos", Cart.getInstance().allItemsFitSize() ? "1" : "0");
                Cart.ExportResult result = Cart.getInstance().buildCartJson(this.printType);
                if (result.hasData()) {
                    parameter.put("fileName", cartId + ".json");
                    RestoreOrderManager.setCheckoutClicked(true);
                    // The callback keeps result so that an error can report its upsellCartBuilt and
                    // itemsMerged flags.
                    ApiClient.postUploadWithDeviceInfo(ApiUrls.urlCheckout(), parameter, result.data, new SimpleCheckoutCallbackWithType(handler, paymentType, result));
                    return;
                }
                AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
            } catch (Exception e) {
                AppLog.error(e.toString());
            }
        }
    }
}
