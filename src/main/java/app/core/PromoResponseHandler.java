/*
 * Handles the reply to the price request that PromoManager.checkout sends, turning it into calls
 * on the manager's PromoCallbacks. On error it updates the PromoResetHelper flags, the Cart codes
 * and the promo sources, so the next checkout either leaves out a failed code or treats it as
 * applied. It also resets uploads of missing files and then reports failure. On success it records
 * chargeback and A/B price data and reports success. Callbacks are read from the manager at reply
 * time, so a manager whose callbacks were cleared still updates the caches but shows nothing.
 */
package app.core;

import android.text.TextUtils;

import account.AccountManager;
import account.PriceABTestCache;
import app.common.PreferenceStore;
import app.upsell3.ProductJsonManager;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback when request to server after submitting a promo code is complete.
 *
 */
public final class PromoResponseHandler extends ApiClient.ApiCallback {

	public final Cart.ExportResult priceInfo;
	public final PromoManager controller;
	/**
	 * Passed on to the callbacks as the retry flag of the result.
	 */
	public final boolean retry;

	/**
	 * @param controller parent controller
	 */
	public PromoResponseHandler(
			PromoManager controller,
			Cart.ExportResult priceInfo) {
		this.controller = controller;
		// The only constructor fixes retry to false, so every showResult from this handler reports
		// a non-retry.
		this.retry = false;
		this.priceInfo = priceInfo;
	}

	@Override
	public final void onError(JSONObject response) {

		// Runs before the callbacks check, so the A/B price cache learns of the failure even after
		// the session was cancelled.
		PriceABTestCache.onUpdateFailed();

		// suppress onError if user decided to cancel the session when this response is
		// received
		if (this.controller.callbacks == null)
			return;
		
		int errorCode = response.optInt("error");
		String promoType = response.optString("promoType");
		String msgBody = response.optString("message");
		String msgTitle = response.optString("title");
		// Code 26 is recorded on the callbacks before any branch; the user branch below overwrites
		// it with -1.
		if (errorCode == 26) {
			if (this.controller.callbacks != null)
				this.controller.callbacks.setErrorCode(errorCode);
		}

		boolean closeOnDismiss = true;
		boolean userIsRefreshing = false;
	    // A failed user-entered code clears the cart code and the input, reports failure with
	    // closeOnDismiss true, dismisses and stops here.
	    if (promoType.equalsIgnoreCase("user")) {
	        if (this.controller.callbacks != null) {
				// need to check the promostate instance null check because of a crash
				if (this.controller.callbacks.getPromoState() != null) {
					Cart.getInstance().setPromoCode("");
				}
		        
		        // always hide progress and show failed payload
		        this.controller.callbacks.clearPromoInput();
				this.controller.callbacks.setErrorCode(-1);
				this.controller.callbacks.showResult(false, errorCode, msgTitle, msgBody, this.retry, true, priceInfo.upsellCartBuilt, priceInfo.itemsMerged);
				this.controller.callbacks.dismiss();
				return;
			}
			closeOnDismiss = false;
		}
	    
		// global promo code failure
		else if (this.controller.callbacks != null && this.controller.callbacks.getPromoState() != null) {
			PromoResetHelper state = this.controller.callbacks.getPromoState();
			// should stop sending current promo code on all future requests
			boolean actionSuccess = true;
			// Codes other than 5 and 50 reject the code: each source is cleared and its
			// PromoResetHelper flag is set so checkout leaves it out. For example, a deeplink
			// failure sets promoLogSent, which fails checkout's !state.promoLogSent test and
			// empties the deep link code.
			if ((5 != errorCode) && (50 != errorCode)) {
				if (44 == errorCode) {
					// 44 disables the sss promo in the cart and persists that in PreferenceStore,
					// whatever the promo type.
					Cart.getInstance().sssPromoDisabled = true;
					PreferenceStore.instance().putBoolean("cart_is_sss_promo_code_disabled", true);
				} else if (promoType.equalsIgnoreCase("deeplink")) {
					Cart.getInstance().setDeepLinkPromoCode("");
					state.promoLogSent = true;
					state.promoReset = false;
					state.promoOverlayShown = false;
				}
				// If this error comes from notification app promocode, then
				// disable the notification app promo code
				// this will ensure that we don't send request to get a price
				// with invalid promocode back to back
				else if (promoType.equalsIgnoreCase("notification_promocode")) {
					Cart.getInstance().setNotificationPromoCode("");
					// promoOverlayShown true blocks the notification code in checkout's next run.
					state.promoLogSent = false;
					state.promoReset = false;
					state.promoOverlayShown = true;
				} else if (promoType.equalsIgnoreCase("overlay")) {
					Cart.getInstance().setPromoOverlayCode("");
					state.promoLogSent = false;
					// promoReset true makes checkout set an empty overlay code.
					state.promoReset = true;
					state.promoOverlayShown = false;
				} else {
					// Unknown promo type: nothing is cleared; progress is hidden and the dialog
					// stays open below.
					actionSuccess = false;
					userIsRefreshing = true;
				}
			}
			else {
				// Codes 5 and 50 mark the code's source as used: all deep links are flagged
				// applied and saved, the notification code is saved as applied, or the overlay is
				// marked applied.
				if (promoType.equalsIgnoreCase("deeplink")) {

					DeepLinkManager.sharedController().promoCode = null;
					PreferenceStore.instance().remove(DeepLinkManager.PROMO_BODY_KEY);
					for(int index = 0; index < DeepLinkManager.sharedController().deepLinkList.size(); index++) {
						DeepLinkManager.DeepLinkItem link = (DeepLinkManager.DeepLinkItem) DeepLinkManager.sharedController().deepLinkList.get(index);
						link.applied = true;
					}
					DeepLinkManager.sharedController().saveDeepLinks();
					
				} else if (promoType.equalsIgnoreCase("notification_promocode")) {
					PromoCodeController.sharedController().promoCodeApplied = true;
					PromoCodeController.sharedController().savePromoCode();
					
				} else if (promoType.equalsIgnoreCase("overlay")) {
					PromoOverlayManager.getInstance().setPromoApplied(true);
					// registerInProgress true also keeps checkout from sending the overlay code
					// again.
					PromoOverlayManager.registerInProgress = true;
				} else {
					actionSuccess = false;
				}
			}

			// When a source was handled, an empty message ends the handling without showResult.
			if  (actionSuccess) {
				this.controller.callbacks.clearPromoInput();
				if(TextUtils.isEmpty(msgBody)){
					return;
				}
			} else {
				if (userIsRefreshing) {
					this.controller.callbacks.hideProgress();
				}
				closeOnDismiss = false;
			}
		} else {
			closeOnDismiss = false;
		}

		// Error 11 lists files the server lacks. Cart items matching them have their upload info
		// reset, and ids not in the cart go to ProductJsonManager. For example, three ids with two
		// in the cart give resetCount 2 < 3, so one id is reset there.
		if(errorCode == 11){
			if(TextUtils.isEmpty(msgBody)){
				if(this.controller.callbacks != null)
					this.controller.callbacks.setErrorCode(errorCode);
			}
			if(response.has("missingFiles")){
				
				JSONArray missingFileArray = response.optJSONArray("missingFiles");
				if (missingFileArray != null) {
				    ArrayList<String> missingSUIDS = new ArrayList<String>();
				    int resetCount = 0;

                    // Loop through  and reset the item upload status in the cart
                    for (int index = 0; index < missingFileArray.length(); index++) {
                        // A non-string entry logs the exception and leaves SUID null for the
                        // lookup.
                        String SUID = null;
                        try {
                        	SUID = (String) missingFileArray.get(index);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cart.CartItem item = Cart.getInstance().findItemById(SUID);
                        if (item != null) {
                            item.uploadInfo.uploadCompleted = false;
                            item.uploadInfo.uploadTime = null;
                            item.uploadInfo.uploadCartId = "";
                            item.uploadInfo.guid = "";
                            resetCount++;
                        } else {
                            missingSUIDS.add(SUID);
                        }
                    }

                    if (resetCount < missingFileArray.length()) {
                        // reset the files that are not in the cart
                        ProductJsonManager.INSTANCE.resetPhotoUploads(missingSUIDS);
                    }
                }
			}
		}
		
		// Exceptions thrown by the callback are logged here instead of leaving onError.
		try {
			if (this.controller.callbacks != null)
				this.controller.callbacks
					.showResult(false, 
								errorCode, 
								msgTitle,
								msgBody,
								this.retry, 
								closeOnDismiss,
								priceInfo.upsellCartBuilt,
								priceInfo.itemsMerged);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onSuccess(JSONObject json) {
		String message = json.optString("message");

		try {
			// A missing elv_chargeback entry resets the flag to false rather than leaving the old
			// value.
			if (json.has("elv_chargeback")) {
				final boolean isELVChargeback = json.getBoolean("elv_chargeback");
				AccountManager.setIsELVChargeback(isELVChargeback);
			} else {
				AccountManager.setIsELVChargeback(false);
			}

			PriceABTestCache.onUpdateSuccess(json);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.controller.callbacks != null) {
			this.controller.callbacks.onServerResponse(json);
			this.controller.callbacks.refreshView();
		}
		
		try {
			// Success is reported with error code -1, no title and closeOnDismiss false, after the
			// raw response reached onServerResponse and the view was refreshed.
			if (this.controller.callbacks != null)
				this.controller.callbacks
					.showResult(true, 
								-1, 
								null, 
								message, 
								this.retry, 
								false,
								priceInfo.upsellCartBuilt,
								priceInfo.itemsMerged);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
