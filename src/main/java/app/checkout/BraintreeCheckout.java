/*
 * Turns a chosen payment method into form parameters and uploads them, together with the exported
 * cart JSON, to the server's checkout or pre-checkout endpoint. Each nested request class fills a
 * HashMap in buildParameters. CheckoutRequest.submit and submitWithType then add cart, device and
 * upsell fields, export the cart for the request's product type and post both through ApiClient,
 * passing the reply to a PaymentResponseHandler. The payWith overrides wrap their arguments in one
 * of these request objects and pass it to the inherited checkout or preCheckout. The Cart,
 * UpsellManager and RestoreOrderManager singletons are the state shared across these calls, and
 * the checkout-clicked flag is raised before every upload.
 */
package app.checkout;

import account.ApiUrls;

import android.text.TextUtils;

import app.common.AppLog;
import app.core.ApiClient;
import app.drawer.RestoreOrderManager;
import app.listeners.PaymentResponseHandler;
import app.log.Logger;
import app.garlevel.GarleVelHelper;
import app.upsell4.ProductType;
import app.util6.AppUtils;

import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.GooglePayCardNonce;
import com.braintreepayments.api.LocalPaymentNonce;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PaymentMethodNonce;
import com.braintreepayments.api.SamsungPayNonce;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;

import jalvafen.DeviceDataUtil;

import solnovik.McActivityRepository;

import payment.PaymentMethod;

import java.util.HashMap;

import org.json.JSONObject;

public final class BraintreeCheckout extends PaymentCheckout {

    /**
     * Puts the pay_way tag into the map only while PaymentActivity.enablePaypalPayLater() returns
     * true; otherwise the map is left as it was. The map must be non-null, which is why
     * CreditCardCheckout checks its map before calling this.
     */
    public static void addPayWay(String payWay, HashMap<String, String> parameter) {
        if (PaymentActivity.enablePaypalPayLater()) {
            parameter.put("pay_way", payWay);
        }
    }


    /**
     * Request for the elv method; its whole map comes from PaymentCheckout.getBaseELVParamters,
     * with no pay_way tag added.
     */
    public static final class ElvCheckout extends CheckoutRequest {
        public String accountNumber;

        public String bankCode;

        public String accountHolder;

        public String bankName;

        public String address;

        public String postalCode;

        public boolean saveForLater;

        public ElvCheckout(String accountNumber, String bankCode, String accountHolder, String bankName, String address, String postalCode, boolean saveForLater, ProductType type) {
            super(type);
            this.accountNumber = accountNumber;
            this.bankCode = bankCode;
            this.accountHolder = accountHolder;
            this.bankName = bankName;
            this.address = address;
            this.postalCode = postalCode;
            // A null postal code is stored as an empty string, so buildParameters never hands null
            // to the base ELV builder.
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
     * Card request built from raw card fields rather than a nonce; the shared PaymentCheckout
     * builder produces the map and this class only adds the pay_way tag.
     */
    public static final class CreditCardCheckout extends CheckoutRequest {
        public String cardholderName;

        public String expirationMonth;

        public String expirationYear;

        public String cardNumber;

        public String postalCode;

        public boolean saveCard;

        public boolean recurring;

        public boolean authorizeOnly;

        public boolean liabilityShift;

        public CreditCardCheckout(String cardholderName, String expirationMonth, String expirationYear, String cardNumber, String postalCode, boolean saveCard, boolean recurring, boolean authorizeOnly, ProductType type, boolean liabilityShift) {
            super(type);
            this.cardholderName = cardholderName;
            this.expirationMonth = expirationMonth;
            this.expirationYear = expirationYear;
            this.cardNumber = cardNumber;
            this.postalCode = postalCode;
            this.saveCard = saveCard;
            this.recurring = recurring;
            this.authorizeOnly = authorizeOnly;
            this.liabilityShift = liabilityShift;
        }

        @Override
        public final HashMap<String, String> buildParameters() {
            HashMap<String, String> paras = PaymentCheckout.getBaseCCParamters(cardholderName, cardNumber, recurring, expirationMonth, expirationYear, postalCode, saveCard, authorizeOnly, liabilityShift);
            // The base builder's result is checked for null before pay_way is added; a null map is
            // returned as is, and submit later replaces it with an empty one.
            if (paras != null) {
                addPayWay("credit_card", paras);
            }
            return paras;
        }

    }

    /**
     * Request identified only by a stored payment id, sent as the single paymentID entry with no
     * nonceOption or pay_way.
     */
    public static final class PaymentIdCheckout extends CheckoutRequest {
        public String paymentId;

        public PaymentIdCheckout(ProductType type, String paymentId) {
            super(type);
            this.paymentId = paymentId;
        }

        @Override
        public final HashMap<String, String> buildParameters() {
            HashMap<String, String> parameter = new HashMap<String, String>();
            try {
                parameter.put("paymentID", paymentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parameter;
        }

    }

    /**
     * Request carrying a client-side PaymentMethodNonce; buildParameters maps the nonce's class
     * and the chosen PaymentMethod to a nonceOption code and a pay_way tag, and adds card details
     * only for plain card nonces.
     */
    public static final class NonceCheckout extends CheckoutRequest {
        public String rechargeAgreementId;

        public PaymentMethodNonce nonce;

        public PaymentMethod paymentType;

        public boolean rememberedForUser;

        public String ccMask;

        public String billingPostalCode;

        public NonceCheckout(String rechargeAgreementId, PaymentMethodNonce nonce, ProductType type, PaymentMethod paymentType, boolean rememberedForUser, String ccMask, String billingPostalCode) {
            super(type);
            this.rechargeAgreementId = rechargeAgreementId;
            this.nonce = nonce;
            this.paymentType = paymentType;
            this.rememberedForUser = rememberedForUser;
            this.ccMask = ccMask;
            this.billingPostalCode = billingPostalCode;
        }

        @Override
        public final HashMap<String, String> buildParameters() {
            HashMap<String, String> parameter = new HashMap<String, String>();
            try {
                parameter.put("rdoPaymentOption", "bt");
                String nonceOption = null;
                // Without a nonce the map holds just rdoPaymentOption "bt", with no payment_nonce
                // or nonceOption, and submit still uploads it.
                if (nonce != null) {
                    parameter.put("payment_nonce", nonce.getString());
                } else {
                    return parameter;
                }
                // The checks run in order and the first match wins, so a CardNonce with
                // paymentType GOOGLE_PAY becomes GPAY with pay_way google_pay and gets none of the
                // card fields from the later CardNonce branch. Example: a CardNonce with
                // paymentType PAYPAL matches none of the earlier tests and falls through to the CC
                // branch.
                if (nonce instanceof GooglePayCardNonce) {
                    nonceOption = "GPAY";
                    addPayWay("google_pay", parameter);
                } else if (paymentType == PaymentMethod.GOOGLE_PAY && nonce instanceof CardNonce) {
                    nonceOption = "GPAY";
                    addPayWay("google_pay", parameter);
                } else if (nonce instanceof SamsungPayNonce) {
                    nonceOption = "SAMS";
                    addPayWay("samsung_pay", parameter);
                } else if (nonce instanceof PayPalAccountNonce) {
                    nonceOption = "OTCH";
                    // paypal_later is chosen only when paymentType is exactly PAYPAL with payLater
                    // set; a PayPal nonce paired with any other or a null paymentType is tagged
                    // paypal.
                    if (paymentType == PaymentMethod.PAYPAL && paymentType.payLater) {
                        addPayWay("paypal_later", parameter);
                    } else {
                        addPayWay("paypal", parameter);
                    }
                } else if (nonce instanceof LocalPaymentNonce) {
                    // Local payments get no pay_way. A paymentType outside these four leaves
                    // nonceOption null, so the nonceOption key is left out.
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
                    nonceOption = "CC";
                    // Card nonces send the last four digits and remembered_for_user as "1" or "0";
                    // the agreement id and mask are added only when non-empty.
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
                    // billing_postal_code is always present for card nonces, as an empty string
                    // when none was given.
                    parameter.put("billing_postal_code", TextUtils.isEmpty(billingPostalCode) ? "" : billingPostalCode);
                    // If reading the issuing country throws, the catch below keeps the entries
                    // already put, but nonceOption is never added because it is written last.
                    parameter.put("country_of_issuance", ((CardNonce) nonce).getBinData().getCountryOfIssuance());
                }
                // TextUtils.isEmpty also covers the null left when no branch matched.
                if (!TextUtils.isEmpty(nonceOption)) {
                    parameter.put("nonceOption", nonceOption);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parameter;
        }

    }

    /**
     * Base of every request in this file: subclasses provide buildParameters, while submit posts
     * to the checkout URL and submitWithType posts to the pre-checkout URL, both uploading the
     * cart JSON exported for printType.
     */
    public abstract static class CheckoutRequest implements CheckoutCallback {
        public ProductType printType;

        public abstract HashMap<String, String> buildParameters();

        public CheckoutRequest(ProductType printType) {
            this.printType = printType;
        }

        /**
         * The handler is reset first, then the map is built and extended; a null map from
         * buildParameters becomes an empty one, so the common fields are still sent.
         */
        @Override
        public final void submit(PaymentResponseHandler handler) {
            try {
                HashMap<String, String> params;
                if (handler != null) {
                    handler.onReset();
                }
                params = buildParameters();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                String cartId = Cart.getInstance().cartGuid;
                params.put("cartID", cartId);
                // device_data is added only on this path; submitWithType sends none.
                params.put("device_data", DeviceDataUtil.getBrainTreeCorrelationId());
                // Set to "4" for normal prints or while getUpsellStatus returns 1, and to "0"
                // otherwise. The check below can only raise it to "4", never lower it.
                params.put("support_post_upsell", printType == ProductType.NORMAL_PRINT || UpsellManager.getUpsellStatus() == 1 ? "4" : "0");
                if (McActivityRepository.getInstance().supportsPostUpsell(GarleVelHelper.getInstance().getCurrentWorkflow())) {
                    params.put("support_post_upsell", "4");
                }
                // pretend_post_upsell is "0" here, whereas the SimpleCheckout requests send "1".
                params.put("pretend_post_upsell", "0");
                params.put("is_all_square_photos", Cart.getInstance().allItemsFitSize() ? "1" : "0");

                Cart.ExportResult result = Cart.getInstance().buildCartJson(printType);
                // An export with no data ends the order here: the app returns to the main
                // launcher, nothing is uploaded and the checkout-clicked flag is left untouched.
                if (!result.hasData()) {
                    AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
                    return;
                }
                // fileName reuses the cart GUID sent as cartID, so a GUID abc is uploaded as
                // "abc.json".
                params.put("fileName", cartId + ".json");
                // Records the length of the exported cart data as a decimal string; for example, a
                // length of 2048 gives "2048".
                params.put("android_debug_cart_size", "" + result.data.length);
                // The flag is raised before the request and is cleared only by onError, for a
                // NORMAL_PRINT reply whose result is false.
                RestoreOrderManager.setCheckoutClicked(true);

                ApiClient.postUploadWithDeviceInfo(ApiUrls.urlCheckout(), params, result.data, new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        // A non-null reply resets UpsellManager's pending order id and extra data
                        // and copies 3ds_nonce, liability_shifted and last_agreement_id into it.
                        // Missing keys give "" or false through optString and optBoolean.
                        if (json != null) {
                            UpsellManager.getInstance().pendingOrderId = "";
                            UpsellManager.getInstance().extraData.clear();
                            UpsellManager.getInstance().upsellSource = json.optString("3ds_nonce");
                            UpsellManager.getInstance().waiting = json.optBoolean("liability_shifted");
                            UpsellManager.getInstance().note = json.optString("last_agreement_id");
                        }
                        // CDN URL keys are rewritten only after the UpsellManager fields are read,
                        // and the handler gets a null PaymentMethod on this path.
                        json = app.common.AppUtils.replaceKeyOfCDNUrl(json);
                        if (handler != null) {
                            handler.onDataReceived(json, null);
                        }
                    }

                    @Override
                    public void onError(JSONObject json) {
                        // Example: a NORMAL_PRINT reply {"result": false} clears the
                        // checkout-clicked flag, while a null reply, a reply with no result key or
                        // any other print type leaves it set.
                        if (json != null && json.has("result") && !json.optBoolean("result") && printType == ProductType.NORMAL_PRINT) {
                            RestoreOrderManager.setCheckoutClicked(false);
                        }
                        if (handler != null) {
                            // upsellCartBuilt and itemsMerged come from the cart export made before the
                            // upload, not from the response.
                            handler.onStatusReceived(json, result.upsellCartBuilt, result.itemsMerged);
                        }
                    }
                });

            } catch (Exception e) {
                // Any exception, including one from buildParameters or the cart export, is only
                // logged; the handler has already been reset but gets no callback.
                AppLog.error(e.toString());
            }
        }

        @Override
        public final void submitWithType(final PaymentResponseHandler handler, final PaymentMethod paymentType) {
            String cartId;
            HashMap<String, String> params;
            Logger.d("payment log", "preCheckout: before execute 1");
            try {
                params = buildParameters();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                cartId = Cart.getInstance().cartGuid;
                params.put("cartID", cartId);
                // Return values are not used for the pre-checkout request
                if (printType != ProductType.NORMAL_PRINT) {
                    UpsellManager.getUpsellStatus();
                }
                McActivityRepository.getInstance().supportsPostUpsell(GarleVelHelper.getInstance().getCurrentWorkflow());
                params.put("pretend_post_upsell", "0");
                params.put("is_all_square_photos", Cart.getInstance().allItemsFitSize() ? "1" : "0");
                // Declared final so the anonymous callback can read its upsellCartBuilt and
                // itemsMerged flags after the upload.
                final Cart.ExportResult result = Cart.getInstance().buildCartJson(printType);
                if (result.hasData()) {
                    params.put("fileName", cartId + ".json");
                    RestoreOrderManager.setCheckoutClicked(true);
                    // The handler must be a BasePaymentActivity here; any other type throws a
                    // ClassCastException, which the catch below logs, and no upload is made.
                    if (handler != null) {
                        ((BasePaymentActivity) handler).showConnectingProgress();
                    }
                    Logger.d("payment log", "preCheckout: before execute 2");
                    params.put("android_debug_cart_size", result.data.length + "");

                    // On success the reply is passed as received, with no CDN key rewrite and no
                    // UpsellManager update, together with the paymentType chosen by the caller.
                    ApiClient.postUploadWithDeviceInfo(ApiUrls.urlPreCheckout(), params, result.data, new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            Logger.d("payment log", "preCheckout: success " + json);
                            if (handler != null) {
                                handler.onDataReceived(json, paymentType);
                            }
                        }

                        @Override
                        public void onError(JSONObject json) {
                            Logger.d("payment log", "preCheckout: failed " + json);
                            // Same flag rule as in submit: only a NORMAL_PRINT reply whose result
                            // is false clears it.
                            if (json != null && json.has("result") && !json.optBoolean("result") && printType == ProductType.NORMAL_PRINT) {
                                RestoreOrderManager.setCheckoutClicked(false);
                            }
                            if (handler != null) {
                                handler.onStatusReceived(json, result.upsellCartBuilt, result.itemsMerged);
                            }
                        }
                    });
                } else {
                    AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
                }
            } catch (Exception e) {
                // Failures are printed and logged, and the handler gets no callback.
                e.printStackTrace();
                AppLog.error(e.toString());
            }
        }
    }

    @Override
    public final void payWithNonce(PaymentResponseHandler handler, String identifierMessage, String ccNumLastFour, String ccType, String rechargeAgreementId, String ipAddress, PaymentMethodNonce nonce, boolean rememberSecurityCode, ProductType printType, PaymentMethod paymentType, boolean rememberedByUser, boolean saveCardOnFile, String ccMask, String billingPostalCode) {
        // Wraps the nonce data in a NonceCheckout and hands it to the inherited checkout.
        checkout(handler, new NonceCheckout(rechargeAgreementId, nonce, printType, paymentType, rememberedByUser, ccMask, billingPostalCode));
    }

    @Override
    public final void payWithCard(PaymentResponseHandler handler, String identifierMessage, String ccNumLastFour, String ccType, String ccNumber, String ipAddress, boolean rememberedByUser, boolean rememberSecurityCode, String securityCode, boolean saveCardOnFile, boolean startedFromPaymentPool, ProductType printType, boolean waiting) {
        checkout(handler, new CreditCardCheckout(identifierMessage, ccNumLastFour, ccType, ccNumber, ipAddress, rememberedByUser, rememberSecurityCode, startedFromPaymentPool, printType, waiting));
    }

    @Override
    public final void payWithElv(PaymentResponseHandler handler, String bankAccount, String swift, String accountIdentifier, String nameOfBank, String ccType, String ccNumLastFour, String ccToken, boolean startedFromPaymentPool, boolean saveCardOnFile, ProductType printType) {
        checkout(handler, new ElvCheckout(bankAccount, swift, accountIdentifier, nameOfBank, ccType, ccNumLastFour, saveCardOnFile, printType));
    }

    @Override
    public final void payWithStoredId(PaymentActivity handler, ProductType productType, String paymentIdDeleteUrl, PaymentMethod addLoveYouCard, String name) {
        // Only this entry point uses preCheckout; the other three payWith methods go through
        // checkout.
        preCheckout(handler, new PaymentIdCheckout(productType, paymentIdDeleteUrl), addLoveYouCard);
    }
}
