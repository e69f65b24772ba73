/*
 * Builds the form parameters for several kinds of payment (provider nonce, card, ELV, stored
 * payment id) and uploads them with the cart's JSON export to the checkout endpoints. Each payWith
 * method wraps its arguments in a CheckoutParams subclass and hands it to the inherited checkout
 * or preCheckout. The CheckoutParams object then serves as the callback: buildParams fills the
 * type-specific keys, and submitWithType or submit adds the shared cart keys and posts the upload.
 * The UpsellManager singleton is shared state: a successful submit stores the returned 3ds_nonce
 * in upsellSource, and a later card request reads it back as server_payment_nonce.
 */
package app.checkout;

import account.AccountManager;
import account.ApiUrls;

import android.text.TextUtils;

import app.common.AppLog;
import app.core.ApiClient;
import app.drawer.RestoreOrderManager;
import app.listeners.PaymentResponseHandler;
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

import org.json.JSONObject;

import java.util.HashMap;

import payment.PaymentMethod;

public final class PaymentCheckoutHelper extends PaymentCheckout {
	
	/**
	 * Carries a payment-provider nonce together with saved-card data, and turns the nonce's
	 * concrete type into the server's option code.
	 */
	public static final class NonceCheckoutParams extends CheckoutParams{
		public String serverPaymentNonce;
		public String expiredServerPaymentNonce;
		public String rechargeAgreementId;
		public PaymentMethodNonce paymentNonce;
		public boolean rememberedForUser;
		public boolean useServerNonces;
		public PaymentMethod paymentOption;
		public String ccMask;
		public NonceCheckoutParams(String serverPaymentNonce, String expiredServerPaymentNonce, 
				String rechargeAgreementId, String orig_order, PaymentMethodNonce paymentNonce,
				ProductType productTypeMask, PaymentMethod paymentOption, boolean rememberedForUser,
				boolean useServerNonces, String ccMask) {
			// pay_again is taken from the upsell manager's enabled flag at construction time, not
			// from a caller argument.
			super(orig_order, UpsellManager.getInstance().enabled, productTypeMask);
			this.serverPaymentNonce = serverPaymentNonce;
			this.expiredServerPaymentNonce = expiredServerPaymentNonce;
			this.useServerNonces = useServerNonces;
			this.rechargeAgreementId = rechargeAgreementId;
			this.paymentNonce = paymentNonce;
			this.paymentOption = paymentOption;
			this.rememberedForUser = rememberedForUser;
			this.ccMask = ccMask;
		}
		
		/**
		 * The Google Pay test comes before the CardNonce branch. So a CardNonce with paymentOption
		 * GOOGLE_PAY gets "GPAY" and none of the card-only keys, while the same nonce with any
		 * other option gets "CC" plus last four, remembered_for_user and so on.
		 */
		@Override
		public final HashMap<String, String> buildParams() {
			HashMap<String, String> hmParams = new HashMap<String, String>();
			try {
				hmParams.put("orig_order", originalOrder);
				hmParams.put("pay_again", payAgain ? "1" : "0");
				// The same fixed value is sent for every nonce request, whatever the nonce type.
				hmParams.put("rdoPaymentOption", "bt");
				// Stays null for a LocalPaymentNonce whose paymentOption is not one of the four
				// listed, and for any unmatched nonce type. In that case the check below sends no
				// nonceOption key at all.
				String nonceOption = null;
				if (paymentNonce != null) {
					hmParams.put("payment_nonce", paymentNonce.getString());
					// map the nonce type to the server's payment option code
					if (paymentNonce instanceof GooglePayCardNonce
							|| (paymentOption == PaymentMethod.GOOGLE_PAY
							&& paymentNonce instanceof CardNonce)) {
						nonceOption = "GPAY";
					} else if (paymentNonce instanceof SamsungPayNonce) {
						nonceOption = "SAMS";
					} else if (paymentNonce instanceof PayPalAccountNonce) {
						nonceOption = "OTCH";
					} else if (paymentNonce instanceof LocalPaymentNonce) {
						if (paymentOption == PaymentMethod.IDEAL) {
							nonceOption = "IDEL";
						} else if (paymentOption == PaymentMethod.BANCONTACT) {
							nonceOption = "BNCT";
						} else if (paymentOption == PaymentMethod.P24) {
							nonceOption = "P24";
						} else if (paymentOption == PaymentMethod.SOFORT_BRAIN_TREE) {
							nonceOption = "KPNS";
						}
					} else if (paymentNonce instanceof CardNonce) {
						// Only card nonces send the last four digits, the remember flag, the
						// agreement id, the mask and the server nonces; wallet and local nonces
						// send only payment_nonce and nonceOption.
						hmParams.put("cc_num_last4", ((CardNonce) paymentNonce).getLastFour());
						if (rememberedForUser) {
							hmParams.put("remembered_for_user", "1");
						} else {
							hmParams.put("remembered_for_user", "0");
						}
						if (!TextUtils.isEmpty(rechargeAgreementId)) {
							hmParams.put("recharge_agreement_id", rechargeAgreementId);
						}
						if (!TextUtils.isEmpty(ccMask)) {
							hmParams.put("cc_mask", ccMask);
						}
						// Server nonces are added only when useServerNonces is true, and each one
						// only when it is non-empty, so either, both or neither may appear.
						if (useServerNonces) {
							if (!TextUtils.isEmpty(serverPaymentNonce)) {
								hmParams.put("server_payment_nonce", serverPaymentNonce);
							}
							if (!TextUtils.isEmpty(expiredServerPaymentNonce)) {
								hmParams.put("expired_server_payment_nonce", expiredServerPaymentNonce);
							}
						}
						nonceOption = "CC";
					}
					if (!TextUtils.isEmpty(nonceOption)) {
						hmParams.put("nonceOption", nonceOption);
					}
				} else {
					// Without a nonce the request is treated as a card payment. It relies on the
					// remember flag, the agreement id and the server nonces, and sends no
					// payment_nonce, cc_num_last4 or cc_mask.
					hmParams.put("nonceOption", "CC");
					
					if (rememberedForUser) {
						hmParams.put("remembered_for_user", "1");
					} else {
						hmParams.put("remembered_for_user", "0");
					}
					if (!TextUtils.isEmpty(rechargeAgreementId)) {
						hmParams.put("recharge_agreement_id", rechargeAgreementId);
					}
					if (useServerNonces) {
						if (!TextUtils.isEmpty(serverPaymentNonce)) {
							hmParams.put("server_payment_nonce", serverPaymentNonce);
						}
						if (!TextUtils.isEmpty(expiredServerPaymentNonce)) {
							hmParams.put("expired_server_payment_nonce", expiredServerPaymentNonce);
						}
					}
				}
			} catch (Exception e) {
				// A failure is reported but the partly filled map is still returned, so the
				// request goes out with whatever keys were set before the exception.
				AppLog.sendExceptionToGA(e);
			}
			return hmParams;
		}
	}
	
	/**
	 * Card-form request; the base card map is built by the inherited helper, and this class adds
	 * order data and the upsell 3DS nonce.
	 */
	public static final class CcCheckoutParams extends CheckoutParams{
		public String cardHolder;
		public String billingAddress;
		public String postalCode;
		public String cardToken;
		public boolean saveCard;
		public boolean usePolicy;
		public boolean cardExpiry;
		public CcCheckoutParams(String order, String number, String cardHolder, String confirmNo, 
				String cardToken, boolean saveCard, boolean cardExpiry ,boolean payAgain, ProductType eProductOptionMask,
				boolean usePolicy) {
			super(order, payAgain, eProductOptionMask);
			this.cardHolder = number;
			this.billingAddress = cardHolder;
			this.postalCode = confirmNo;
			this.cardToken = cardToken;
			this.saveCard = saveCard;
			this.cardExpiry = cardExpiry;
			this.usePolicy = usePolicy;
		}
		
		@Override
		public final HashMap<String, String> buildParams() {
			HashMap<String, String> hmParams = new HashMap<String, String>();
			try {
				// The helper's map replaces the empty one. orig_order and pay_again are put
				// afterwards, so they override any same keys from the base map.
				hmParams = getBaseCCParamters(cardHolder, cardToken, cardExpiry, 
						billingAddress, postalCode, "", saveCard, AccountManager.isPolicyAccepted(), usePolicy);
				hmParams.put("orig_order", originalOrder);
				hmParams.put("pay_again", payAgain ? "1" : "0");
				// reuse the 3DS nonce returned by the upsell checkout
				if (!TextUtils.isEmpty(UpsellManager.getInstance().upsellSource)) {
					hmParams.put("server_payment_nonce", UpsellManager.getInstance().upsellSource);
				}
			} catch (Exception e) {
				AppLog.sendExceptionToGA(e);
			}
			return hmParams;
		}
	}
	
	/**
	 * ELV request; the six fields are passed positionally to the inherited ELV builder.
	 */
	public static final class ElvCheckoutParams extends CheckoutParams{
		public String field1, field2, field3, field4, field5, field6;
		public boolean elvFlag;
		public ElvCheckoutParams(String order, String number, String cardHolder, String confirmNo, 
				String field4, String field5, String field6, boolean payAgain, boolean elvFlag, 
				ProductType eProductOptionMask) {
			super(order, payAgain, eProductOptionMask);
			this.field1 = number;
			this.field2 = cardHolder;
			this.field3 = confirmNo;
			this.field4 = field4;
			this.field5 = field5;
			this.field6 = field6;
			this.payAgain = payAgain;
			// A null sixth field is normalized to an empty string before it reaches the builder.
			if (field6 == null)
				this.field6 = "";
			this.elvFlag = elvFlag;
		}
		
		@Override
		public final HashMap<String, String> buildParams() {
			HashMap<String, String> hmParams = new HashMap<String, String>();
			try {
				// The method code "elv" is the builder's first argument; pay_again and orig_order
				// are added after it returns.
				hmParams = getBaseELVParamters("elv", field1, field2, field3, 
						field4, field5, field6, elvFlag);
				hmParams.put("pay_again", payAgain ? "1" : "0");
				hmParams.put("orig_order", originalOrder);
			} catch (Exception e) {
				AppLog.sendExceptionToGA(e);
			}
			return hmParams;
		}
	}
	
	/**
	 * Stored-payment request: only paymentID, plus orig_order when it is non-empty, is sent;
	 * pay_again is not put into the map.
	 */
	public static final class PaymentIdCheckoutParams extends CheckoutParams{
		public String paymentId;
		public PaymentIdCheckoutParams(ProductType eProductOptionMask, String paymentId, String order) {
			super(order, UpsellManager.getInstance().enabled, eProductOptionMask);
			this.paymentId = paymentId;
		}
		
		@Override
		public final HashMap<String, String> buildParams() {
			HashMap<String, String> hmParams = new HashMap<String, String>();
			try {
				hmParams.put("paymentID", paymentId);
				if (!TextUtils.isEmpty(originalOrder)) {
					hmParams.put("orig_order", originalOrder);
				}
			} catch (Exception e) {
				// Unlike the other builders, a failure here is only printed, not reported through
				// AppLog.
				e.printStackTrace();
			}
			return hmParams;
		}
	}

	@Override
	public final void payWithNonce(PaymentResponseHandler activity, 
			String serverPaymentNonce, 
			String nonceOption, 
			String expiredServerPaymentNonce, 
			String rechargeAgreementId, 
			String orig_order,
			PaymentMethodNonce paymentNonce,
			boolean saveAccount, 
			ProductType productTypeMask,
			PaymentMethod paymentOption, 
			boolean rememberedForUser,
			boolean useServerNonces, String ccMask, String cardNumber) {
		
		// The parameters object is built here, and the inherited checkout decides when its submit
		// methods run.
		checkout(activity, new NonceCheckoutParams(serverPaymentNonce, expiredServerPaymentNonce,
			 rechargeAgreementId, orig_order, paymentNonce, productTypeMask,
			 paymentOption, rememberedForUser, useServerNonces, ccMask));
	}

	@Override
	public final void payWithCard(PaymentResponseHandler activity, String cardNumber, String cardHolder, String confirmNo,
			String cardToken, String brand, boolean payAgain, boolean savePayment, String orig_order,
			boolean msgApis, boolean hasGIFT_CARD_MSG_APIS, ProductType eProductOptionMask, boolean usePolicy) {
		AccountManager.isPolicyAccepted();
		checkout(activity, new CcCheckoutParams(orig_order, cardNumber, 
				cardHolder, confirmNo, cardToken, payAgain, savePayment, msgApis, eProductOptionMask, usePolicy));	
	}

	@Override
	public final void payWithElv(PaymentResponseHandler activity, String field1,
			String field2, String field3, String field4, String field5,
			String field6, String orig_order, boolean payAgain,
			boolean elvFlag, ProductType eProductOptionMask) {
		checkout(activity, new ElvCheckoutParams(orig_order, field1, field2, field3, 
				field4, field5, field6, payAgain, elvFlag, eProductOptionMask));
		
	}
	
	/**
	 * Goes through the inherited preCheckout instead of checkout and passes the payment option
	 * type along with the parameters.
	 */
	@Override
	public final void payWithStoredId(PaymentActivity activity, ProductType eProductOptionMask, String paymentId, PaymentMethod paymentOptionType, String orig_order) {
		preCheckout(activity, new PaymentIdCheckoutParams(eProductOptionMask, paymentId, orig_order), paymentOptionType);
	}

	/**
	 * Shared base: holds the original order, the pay-again flag and the cart options used for the
	 * export, and implements both submission paths around the subclass's buildParams.
	 */
	public abstract static class CheckoutParams implements CheckoutCallback{

		public ProductType cartOptions;
		public String originalOrder;
		public boolean payAgain;
		public CheckoutParams(String originalOrder, boolean payAgain, ProductType cartOptions) {
			this.originalOrder = originalOrder;
			this.payAgain = payAgain;
			this.cartOptions = cartOptions;
		}
		
		public abstract HashMap<String, String> buildParams();

		@Override
		public final void submitWithType(final PaymentResponseHandler handler, final PaymentMethod paymentMethod) {
			try {
				HashMap<String, String> parms = buildParams();
				// A null map from a subclass is replaced so the shared keys can still be added.
				if (parms == null) {
					parms = new HashMap<String, String>();
				}
				String cartGuid = Cart.getInstance().cartGuid;
				parms.put("cartID", cartGuid);
		        // "1" when the cart is still editable, "0" when it is not.
		        parms.put("real_finalize_order", !GarleVelHelper.getInstance().isCartEditable() ? "0" : "1");
				// cartOptions chooses what goes into the exported cart JSON; the same export
				// supplies both the upload bytes and the flags passed on error.
				final Cart.ExportResult exportResult = Cart.getInstance().buildCartJson(cartOptions);
				// With no exported data nothing is posted; the app returns to the main launcher
				// and the handler receives no callback.
				if (exportResult.hasData()) {
					// The upload is named after the cart GUID, so a GUID of abc gives abc.json.
					parms.put("fileName", cartGuid + ".json");
	                // Add upsell parameters
					addUpsellParams(parms);
					// restore order manager
					RestoreOrderManager.setCheckoutClicked(true);
					// A non-null handler must be a BasePaymentActivity. Any other type throws here
					// and the catch below logs it, so the request is never sent.
					if (handler != null) {
						((BasePaymentActivity) handler).showConnectingProgress();
					}			
					// Byte length of the exported JSON as a string; a 2048-byte export gives
					// "2048".
					parms.put("android_debug_cart_size", "" + exportResult.data.length);
					ApiClient.postUploadWithDeviceInfo(ApiUrls.urlPreCheckout(), parms, exportResult.data, new ApiClient.ApiCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							if (handler != null) {
								handler.onDataReceived(jsonObject, paymentMethod);
							}
						}
						
						@Override
						public void onError(JSONObject error) {
							if (handler != null) {
								handler.onStatusReceived(error, exportResult.upsellCartBuilt, exportResult.itemsMerged);
							}
						}
					});
				} else {
					AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
					return;
				}
			} catch (Exception e) {
				// Failures are only logged; the handler is not told, so any progress state it
				// holds is left as is.
				AppLog.error(e.toString());
			}
		}

		@Override
		public final void submit(final PaymentResponseHandler handler) {
			try {
				if (handler != null) {
					handler.onReset();
				}
				HashMap<String, String> parms = buildParams();
				if (parms == null) {
					parms = new HashMap<String, String>();
				}
				String cartGuid = Cart.getInstance().cartGuid;
				parms.put("cartID", cartGuid);
				parms.put("device_data", DeviceDataUtil.getBrainTreeCorrelationId());
		        parms.put("real_finalize_order", !GarleVelHelper.getInstance().isCartEditable() ? "0" : "1");
				final Cart.ExportResult exportResult = Cart.getInstance().buildCartJson(cartOptions);
				if (exportResult.hasData()) {
					parms.put("fileName", cartGuid + ".json");
					RestoreOrderManager.setCheckoutClicked(true);
					parms.put("android_debug_cart_size", "" + exportResult.data.length);
					ApiClient.postUploadWithDeviceInfo(ApiUrls.urlCheckoutUpsell(), parms, exportResult.data, new ApiClient.ApiCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							// Clears the pending upsell order and its extra data, and stores the
							// 3ds_nonce for the next card request. optString gives "" when the key
							// is missing, so upsellSource is reset rather than left stale.
							if (jsonObject != null) {
								UpsellManager.getInstance().pendingOrderId = "";
								UpsellManager.getInstance().extraData.clear();
								String upsellSource = jsonObject.optString("3ds_nonce");
								if (TextUtils.isEmpty(upsellSource)) {
									UpsellManager.getInstance().upsellSource = "";
								} else {
									UpsellManager.getInstance().upsellSource = upsellSource;
								}
							}
							if (handler != null) {
								// No payment method is passed on this path.
								handler.onDataReceived(jsonObject, null);
							}
						}
						
						@Override
						public void onError(JSONObject error) {
							if (handler != null) {
								// The handler is closed before the error status is delivered to
								// it.
								handler.onClose();
								handler.onStatusReceived(error, exportResult.upsellCartBuilt, exportResult.itemsMerged);
							}
						}
					});
				} else {
					// Same outcome as in submitWithType when the cart export is empty: nothing is
					// posted and the app returns to the main launcher.
					AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
					return;
				}
			} catch (Exception e) {
				AppLog.error(e.toString());
			}
		}
	}
}
