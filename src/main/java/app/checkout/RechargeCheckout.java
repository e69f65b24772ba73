/*
 * Turns a payment choice (a payment nonce, card fields, ELV bank details or a stored payment ID)
 * into a request object whose buildParams produces form fields, then hands it to the inherited
 * checkout or preCheckout. All four requests extend BaseRechargeRequest, whose submit and
 * submitWithType add the cart GUID, serialize the cart for the request's product type and upload
 * fields plus cart data through ApiClient.updateCart, reporting to the PaymentResponseHandler.
 * UpsellManager is shared state: a successful submit stores any returned 3ds_nonce there, and a
 * CreditCardRequest built afterwards forwards that value as server_payment_nonce.
 */
package app.checkout;

import android.text.TextUtils;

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

import app.common.AppLog;
import app.core.ApiClient;
import app.drawer.RestoreOrderManager;
import app.listeners.PaymentResponseHandler;
import app.upsell4.ProductType;
import app.util6.AppUtils;
import jalvafen.DeviceDataUtil;
import payment.PaymentMethod;

import org.json.JSONObject;

import java.util.HashMap;

public final class RechargeCheckout extends PaymentCheckout {

	@Override
	public final void payWithNonce(final PaymentResponseHandler handler, String nonce, final String clientNonce, String expiredNonce, String agreementId, String order, PaymentMethodNonce paymentNone, boolean isPrimary, ProductType productType, PaymentMethod paymentMethod, boolean rememberedForUser, boolean fromNonceFlow, String cardMask, final String pendingOrderGUID) {
		// agreementId becomes the recharge agreement id, and fromNonceFlow fills the isPrimary
		// slot, so it sets mIncludeCheckoutNonce, which chooses between sending payment_nonce and
		// the separate server, client and expired nonce fields.
		checkout(handler, new NonceRequest(nonce, clientNonce, expiredNonce, agreementId, order, paymentNone, productType, paymentMethod, rememberedForUser, fromNonceFlow, cardMask));
	}
	@Override
	public final void payWithCard(final PaymentResponseHandler handler, final String name, final String expiry, final String number, final String cvv, final String street, final boolean fakeBillingStreet, final boolean fakeBillingCityZip, final String order, final boolean isPrimary, final boolean isProduction, ProductType productType, final boolean showError) {
		// Arguments map by position onto the constructor, so fakeBillingStreet fills remember,
		// fakeBillingCityZip fills address, isProduction fills billingZip and showError fills
		// billingString.
		checkout(handler, new CreditCardRequest(order, name, expiry, number, cvv, fakeBillingStreet, fakeBillingCityZip, isPrimary, isProduction, productType, showError));
	}
	@Override
	public final void payWithElv(final PaymentResponseHandler handler, String name, String bankName, String routing, String street, String city, String zipcode, String orderId, boolean fromNoneFlow, boolean isProduction, ProductType productType) {
		// fromNoneFlow fills isPrimary and so sets pay_again, while isProduction fills
		// sendReceipt.
		checkout(handler, new ElvRequest(orderId, name, bankName, routing, street, city, zipcode, fromNoneFlow, isProduction, productType));
	}
	@Override
	public final void payWithStoredId(PaymentActivity handler, ProductType productType, String cartGuid, PaymentMethod paymentMethod, String orderId) {
		// Only this entry point goes through preCheckout with the payment method, and cartGuid is
		// sent as the paymentID field, separate from the cartID that submit adds.
		preCheckout(handler, new PaymentIdRequest(productType, cartGuid, orderId), paymentMethod);
	}

	public static final class NonceRequest extends BaseRechargeRequest {
		public String mNonce;
		public String mClientNonce;
		public String mExpiredNonce;
		public PaymentMethodNonce mPaymentMethodNonce;
		public PaymentMethod mPaymentMethod;
		public boolean mRemember;
		public String mRechargeId;
		public boolean mIncludeCheckoutNonce;
		public String mCardMask;

		public NonceRequest(String nonce, String clientNonce, String expiredNonce, String rechargeId, String order, PaymentMethodNonce paymentNone, ProductType productType, PaymentMethod paymentMethod, boolean remember, boolean isPrimary, String cardMask) {
			// pay_again is taken from UpsellManager's enabled flag when the request is built, so a
			// later change to that flag does not affect this request.
			super(order, UpsellManager.getInstance().enabled, productType);
			this.mNonce = nonce;
			this.mClientNonce = clientNonce;
			this.mExpiredNonce = expiredNonce;
			this.mIncludeCheckoutNonce = isPrimary;
			this.mRechargeId = rechargeId;
			this.mPaymentMethodNonce = paymentNone;
			this.mPaymentMethod = paymentMethod;
			this.mRemember = remember;
			this.mCardMask = cardMask;
		}
		@Override
		public final HashMap<String, String> buildParams() {
			HashMap<String, String> params = new HashMap<>();
			try {
				params.put("orig_order", this.origOrder);
				params.put("pay_again", this.payAgain ? "1" : "0");
				params.put("rdoPaymentOption","bt");

				String nonceOption = null;

				// With mIncludeCheckoutNonce false, the nonce's own string is sent as
				// payment_nonce whatever its type; with it true that field is left out, and only
				// the plain card branch sends nonces, through the separate fields.
				if (this.mPaymentMethodNonce != null) {
					if (!this.mIncludeCheckoutNonce) {
						params.put("payment_nonce", this.mPaymentMethodNonce.getString());
					}
					// Order of these checks matters: a CardNonce paired with GOOGLE_PAY is caught
					// here as GPAY before the generic CardNonce branch, so it gets none of the cc_
					// fields or nonce fields.
					if (this.mPaymentMethodNonce instanceof GooglePayCardNonce) {
						nonceOption = "GPAY";
					}
					else if (this.mPaymentMethod == PaymentMethod.GOOGLE_PAY && this.mPaymentMethodNonce instanceof CardNonce) {
						nonceOption = "GPAY";
					}
					else if (this.mPaymentMethodNonce instanceof SamsungPayNonce) {
						nonceOption = "SAMS";
					}
					else if (this.mPaymentMethodNonce instanceof PayPalAccountNonce) {
						nonceOption = "OTCH";
					}
					else if (this.mPaymentMethodNonce instanceof LocalPaymentNonce){
						// A LocalPaymentNonce whose method matches none of these four leaves
						// nonceOption null, so no nonceOption field is sent at all.
						if (this.mPaymentMethod == PaymentMethod.IDEAL) {
							nonceOption = "IDEL";
						}
						else if (this.mPaymentMethod == PaymentMethod.BANCONTACT) {
							nonceOption = "BNCT";
						}
						else if (this.mPaymentMethod == PaymentMethod.P24) {
							nonceOption = "P24";
						}
						else if (this.mPaymentMethod == PaymentMethod.SOFORT_BRAIN_TREE){
							nonceOption ="KPNS";
						}
					}
					else if (this.mPaymentMethodNonce instanceof CardNonce) {
						// Only a plain card nonce adds the last four digits, agreement id,
						// remember flag, card mask and the extra nonce fields.
						nonceOption = "CC";

						params.put("cc_num_last4", ((CardNonce)this.mPaymentMethodNonce).getLastFour());
						if (!TextUtils.isEmpty(this.mRechargeId)) {
							params.put("recharge_agreement_id", this.mRechargeId);
						}
						// remembered_for_user is always present in this branch, as "1" or "0".
						if (this.mRemember) {
							params.put("remembered_for_user", "1");
						}else{
							params.put("remembered_for_user", "0");
						}
						if (!TextUtils.isEmpty(this.mCardMask)) {
							params.put("cc_mask", this.mCardMask);
						}

						// Each nonce field is added only when non-empty; TextUtils.isEmpty treats
						// null as empty, so null nonces are skipped too.
						if (this.mIncludeCheckoutNonce) {
							if (!TextUtils.isEmpty(this.mNonce)) {
								params.put("server_payment_nonce", this.mNonce);
							}
							if (!TextUtils.isEmpty(this.mClientNonce)) {
								params.put("client_payment_nonce", this.mClientNonce);
							}
							if (!TextUtils.isEmpty(this.mExpiredNonce)) {
								params.put("expired_server_payment_nonce", this.mExpiredNonce);
							}
						}
					}
					if (!TextUtils.isEmpty(nonceOption)) {
						params.put("nonceOption", nonceOption);
					}
				}
				else {
					// Without a nonce the payment is sent as a card payment
					params.put("nonceOption", "CC");

					// Mirrors the card branch but has no CardNonce to read, so cc_num_last4 and
					// cc_mask are never sent here.
					if (!TextUtils.isEmpty(this.mRechargeId)) {
						params.put("recharge_agreement_id", this.mRechargeId);
					}
					if (this.mRemember) {
						params.put("remembered_for_user", "1");
					}else{
						params.put("remembered_for_user", "0");
					}

					if (this.mIncludeCheckoutNonce) {
						if (!TextUtils.isEmpty(this.mNonce)) {
							params.put("server_payment_nonce", this.mNonce);
						}
						if (!TextUtils.isEmpty(this.mClientNonce)) {
							params.put("client_payment_nonce", this.mClientNonce);
						}
						if (!TextUtils.isEmpty(this.mExpiredNonce)) {
							params.put("expired_server_payment_nonce", this.mExpiredNonce);
						}
					}
				}
			}
			catch (Exception e) {
				// On an exception the fields added before it are still returned and submitted.
				AppLog.sendExceptionToGA(e);
			}
			return params;
		}
	}

	/**
	 * Sends a stored payment ID instead of payment details; payAgain comes from UpsellManager's
	 * enabled flag as in NonceRequest.
	 */
	public static final class PaymentIdRequest extends BaseRechargeRequest {
		public String mPaymentId;

		public PaymentIdRequest(ProductType productType, String cartGuid, String orderId) {
			super(orderId, UpsellManager.getInstance().enabled, productType);
			this.mPaymentId = cartGuid;
		}
		@Override
		public final HashMap<String, String> buildParams() {
			HashMap<String, String> params = new HashMap<>();
			try {
				params.put("paymentID", this.mPaymentId);
				// orig_order is added only when non-empty, whereas the other requests put it even
				// when it is null.
				if (!TextUtils.isEmpty(this.origOrder)) {
					params.put("orig_order", this.origOrder);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return params;
		}
	}
	public static final class CreditCardRequest extends BaseRechargeRequest {
		public String cardName;
		public String cardExpiry;
		public String cardNumber;
		public String cardCvv;
		public boolean remember;
		public boolean address;
		public boolean billingZip;
		public boolean billingString;

		public CreditCardRequest(String order, String cardName, String cardExpiry, String cardNumber, String cardCvv, boolean remember, boolean address, boolean isPrimary, boolean isProduction, ProductType productType, boolean billingString) {
			super(order, isPrimary, productType);

			this.cardName = cardName;
			this.cardExpiry = cardExpiry;
			this.cardNumber = cardNumber;
			this.cardCvv = cardCvv;
			this.remember = remember;

			this.address = address;
			// billingZip takes the isProduction argument, and both flags go to getBaseCCParamters.
			this.billingZip = isProduction;
			this.billingString = billingString;
		}
		@Override
		public final HashMap<String, String> buildParams() {
			HashMap<String, String> params = new HashMap<>();
			try {
				// The base map replaces the empty one; if getBaseCCParamters throws, the empty map
				// created above is what gets returned.
				params = getBaseCCParamters(this.cardName, this.cardCvv, this.address, this.cardExpiry, this.cardNumber, "", this.remember, this.billingZip, this.billingString);
				params.put("orig_order", this.origOrder);
				params.put("pay_again", this.payAgain ? "1" : "0");
				// upsellSource holds the 3ds_nonce stored by a previous successful submit, or ""
				// after one without it, and is sent only when non-empty.
				String upsellSource = UpsellManager.getInstance().upsellSource;
				if (!TextUtils.isEmpty(upsellSource)){
					params.put("server_payment_nonce", upsellSource);
				}
			}
			catch (Exception e) {
				AppLog.sendExceptionToGA(e);
			}
			return params;
		}
	}
	public static final class ElvRequest extends BaseRechargeRequest {
		public String accountHolder;
		public String bankCode;
		public String accountNumber;
		public String street;
		public String city;
		public String zipCode;
		public boolean sendReceipt;

		public ElvRequest(String origOrder, String name, String bankCode, String accountNo, String street, String city, String postCode, boolean isPrimary, boolean sendReceipt, ProductType productType) {
			super(origOrder, isPrimary, productType);
			this.accountHolder = name;
			this.bankCode = bankCode;
			this.accountNumber = accountNo;
			this.street = street;
			this.city = city;
			this.zipCode = postCode;
			// Repeats the payAgain value the base constructor already set from the same isPrimary.
			this.payAgain = isPrimary;
			// A null postcode becomes "" so the ELV parameters never receive null for it.
			if (postCode == null) {
				this.zipCode = "";
			}
			this.sendReceipt = sendReceipt;
		}
		@Override
		public final HashMap<String, String> buildParams() {
			HashMap<String, String> params = new HashMap<>();
			try {
				params = getBaseELVParamters("elv", this.accountHolder, this.bankCode, this.accountNumber, this.street, this.city, this.zipCode, this.sendReceipt);
				params.put("pay_again", this.payAgain ? "1" : "0");
				params.put("orig_order", this.origOrder);
			}
			catch (Exception e) {
				AppLog.sendExceptionToGA(e);
			}
			return params;
		}
	}

	/**
	 * Shared upload path for all recharge requests: subclasses supply buildParams and this class
	 * adds cart data and sends it.
	 */
	public abstract static class BaseRechargeRequest implements CheckoutCallback {
		public String origOrder;
		public boolean payAgain;
		public ProductType productType;

		public BaseRechargeRequest(String order, boolean isPrimary, ProductType productType) {
			this.origOrder = order;
			this.payAgain = isPrimary;
			this.productType = productType;
		}

		@Override
		public final void submitWithType(final PaymentResponseHandler handler, final PaymentMethod paymentMethod) {
			try {
				HashMap<String, String> baseParams = buildParams();
				// A subclass may return null; a fresh map keeps the following puts from failing.
				if (baseParams == null){
					baseParams = new HashMap<>();
				}
				// The cart GUID is read from the Cart singleton at submit time, not when the
				// request was built.
				String cgGuid = Cart.getInstance().cartGuid;
				baseParams.put("cartID", cgGuid);

				final Cart.ExportResult result = Cart.getInstance().buildCartJson(this.productType);
				// When the cart exports no data nothing is uploaded and the main launcher is
				// opened; the handler gets no callback.
				if (result.hasData()) {
					baseParams.put("fileName", cgGuid + ".json");
					// The handler must be a BasePaymentActivity; any other type throws
					// ClassCastException, which the outer catch only logs, so no upload happens.
					if (handler != null){
						((BasePaymentActivity)handler).showConnectingProgress();
					}
					RestoreOrderManager.setCheckoutClicked(true);
					// addUpsellParams is inherited and adds its fields to the same map before
					// upload.
					addUpsellParams(baseParams);
					// Sends the serialized cart length as a decimal string, for example a length
					// of 2048 becomes "2048".
					baseParams.put("android_debug_cart_size", result.data.length + "");
					ApiClient.getsInstance().updateCart(baseParams, result.data, new ApiClient.ApiCallback() {
						@Override
						public final void onSuccess(JSONObject response) {
							if (handler != null) {
								handler.onDataReceived(response, paymentMethod);
							}
						}
						@Override
						public final void onError(JSONObject response) {
							if (handler != null) {
								// upsellCartBuilt and itemsMerged come from the cart export
								// captured above, so the handler learns how the uploaded cart was
								// built.
								handler.onStatusReceived(response, result.upsellCartBuilt, result.itemsMerged);
							}
						}
					});
				}
				else{
					AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
				}
			}
			catch (Exception e) {
				// Any failure before the upload is only logged; the handler is not told.
				AppLog.error(e.toString());
			}
		}

		@Override
		public final void submit(final PaymentResponseHandler handler) {
			try {
				if (handler != null){
					// onReset runs before parameters are built, so the handler is reset even if
					// the rest of submit fails.
					handler.onReset();
				}
				HashMap<String, String> baseParams = buildParams();
				if (baseParams == null){
					baseParams = new HashMap<>();
				}
				String cgGuid = Cart.getInstance().cartGuid;
				baseParams.put("cartID", cgGuid);
				// device_data is added only on this path, not in submitWithType.
				baseParams.put("device_data", DeviceDataUtil.getBrainTreeCorrelationId());

				final Cart.ExportResult result = Cart.getInstance().buildCartJson(this.productType);
				if (result.hasData()) {
					baseParams.put("fileName", cgGuid + ".json");
					RestoreOrderManager.setCheckoutClicked(true);
					baseParams.put("android_debug_cart_size", result.data.length + "");
					ApiClient.getsInstance().updateCart(baseParams, result.data, new ApiClient.ApiCallback() {
						@Override
						public final void onSuccess(JSONObject response) {
							// A null response skips all UpsellManager updates but still reaches
							// the handler.
							if (response != null){
								UpsellManager.getInstance().pendingOrderId = "";
								UpsellManager.getInstance().upsellItems.clear();
								// Keep the returned 3DS nonce for the following card payment
								String nonceStr = response.optString("3ds_nonce");
								// optString returns "" for a missing key, so a response without
								// 3ds_nonce clears upsellSource and the next CreditCardRequest
								// sends no server_payment_nonce.
								if (TextUtils.isEmpty(nonceStr)){
									UpsellManager.getInstance().upsellSource = "";
								}
								else{
									UpsellManager.getInstance().upsellSource = nonceStr;
								}
							}

							if (handler != null) {
								// The payment method is passed as null on this path.
								handler.onDataReceived(response, null);
							}
						}

						@Override
						public final void onError(JSONObject response) {
							if (handler != null) {
								// On error the handler is always closed before it receives the
								// status.
								handler.onClose();
								handler.onStatusReceived(response, result.upsellCartBuilt, result.itemsMerged);
							}
						}
					});
				}
				else{
					AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
				}
			}
			catch (Exception e) {
				AppLog.error(e.toString());
			}
		}

		public abstract HashMap<String, String> buildParams();
	}
}
