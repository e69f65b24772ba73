package app.core;

import android.text.TextUtils;

import account.AccountManager;
import account.RemoteConfig;
import app.upsell4.ProductType;
import app.upsell4.UpsellWorkflow;
import app.util6.AppUtils;
import solnovik.McActivityRepository;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

public final class PromoManager {

	/**
	 * Set current delegate - same delegate should be used for all apply promo code requests.
	 */
	public PromoCallbacks callbacks = null;

	// current print type received when async price is requested
	public ProductType printType = null;

	public PromoManager () {
		this.printType = null;
	}

	public PromoManager (ProductType type) {
		// A null type makes checkout price the cart as NORMAL_PRINT.
		this.printType = type;
	}

	/**
	 * Executes server request
	 *
	 * @param isRetry Is Price Request for retry
	 */
	public void checkout(boolean isRetry) {

		// set up the promo codes only if we have callbacks
		if (callbacks != null) {

			callbacks.showProgress();

			// if we don't have a promo state then dont send any of the codes
			if (callbacks.getPromoState() != null) {

				PromoResetHelper state = callbacks.getPromoState();

				// a cart promo code other than a pickup code
				boolean hasCartPromo = !TextUtils.isEmpty(Cart.getInstance().getPromoCode())
						&& !RemoteConfig.isPickupPromoCode(Cart.getInstance().getPromoCode());

				// Check deeplink promo link
				if (!state.promoLogSent && !hasCartPromo && DeepLinkManager.sharedController().hasActivePromo()) {
					Cart.getInstance().setDeepLinkPromoCode(DeepLinkManager.sharedController().getPromoCode());
				} else {
					Cart.getInstance().setDeepLinkPromoCode("");
				}
				DeepLinkManager.sharedController().deepLinkUrl = Cart.getInstance().deepLinkPromoCode;
				// Check if user has a deeplink
				final boolean hasDeepLink = !TextUtils.isEmpty(DeepLinkManager.sharedController().deepLinkUrl);

				// Check for Promo Code from Notification app
				if (!state.promoOverlayShown && !hasCartPromo && !hasDeepLink && PromoCodeController.sharedController().hasUnappliedPromo()) {
					Cart.getInstance().setNotificationPromoCode(PromoCodeController.sharedController().promoCodeBody);
					PromoCodeController.sharedController().promoCodeName = PromoCodeController.sharedController().promoCodeBody;
				} else {
					Cart.getInstance().setNotificationPromoCode("");
				}

				// Apply promo code from the overlay
				boolean hasNotificationPromoCode =
						PromoCodeController.sharedController().promoCodeName != null && PromoCodeController.sharedController().promoCodeName.length() > 0;

				final boolean hasValidOverlay = DeepLinkManager.sharedController().hasValidOverlay();
				final boolean shouldOpenOverlay = DeepLinkManager.sharedController().shouldOpenOverlay();
				UpsellWorkflow lastMode = UpsellManager.getInstance().getLastMode();
				// The overlay code is cleared whenever the last upsell mode came from the drawer
				// or matches the current workflow, whatever the other checks say.
				if(lastMode != null && (UpsellWorkflow.isFromDrawer(lastMode) || McActivityRepository.getInstance().isSameWorkflow(lastMode, McActivityRepository.getInstance().currentWorkflow))) {
					Cart.getInstance().setPromoOverlayCode("");
				} else if(!state.promoReset && !hasCartPromo && !hasDeepLink && !hasNotificationPromoCode && PromoOverlayManager.getInstance().shouldShowPromo()) {
					// shouldShowPromo() > user has not seen overlay, !hasAppliedPromo -> user has not applied promo
					if(!PromoOverlayManager.getInstance().hasAppliedPromo() && !PromoOverlayManager.getInstance().registerInProgress && !hasValidOverlay && !shouldOpenOverlay) {
						Cart.getInstance().setPromoOverlayCode(PromoOverlayManager.getInstance().getPromoCode());
					} else {
						Cart.getInstance().setPromoOverlayCode("");
					}
				}
				else
					Cart.getInstance().setPromoOverlayCode("");
			}
		}

		// call the checkout api AFTER the apply promo stuff has been set
		String userEmail = AccountManager.getEmail();
		
		// The export result is handed to the response handler so the same-currency flags reach
		// showResult.
		Cart.ExportResult result;
		if (this.printType != null) {
			result = Cart.getInstance().buildCartJson(this.printType);	// pass print type if the request was for one offs
		} else {
			result = Cart.getInstance().buildCartJson(ProductType.NORMAL_PRINT);
		}

		// stop if the cart has no data
		if (!result.hasData()) {
			if (this.callbacks != null) {
				this.callbacks.hideProgress();
				this.callbacks.showResult(false, -1, null, PurpleRainApp.getLastInstance().getResources().getString(R.string.strGetPriceErrorBody), false, false, result.upsellCartBuilt, result.itemsMerged);
				// Resets any special error code before the main launcher is opened.
				this.callbacks.setErrorCode(-1);  // -1 should avoid any special errors
			}
			AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
			return;
		}

		// request the price for the cart
		ApiClient.getsInstance()
				 .getPrice(userEmail, result.data, new PromoResponseHandler(this, result));
	}

	public interface PromoCallbacks {
		void clearPromoInput();
		void refreshView();
		void setErrorCode(int errorCode);
		void showResult(boolean success, int errorCode, String errorTitle, String errorMessage, boolean isRetry, boolean closeOnDismiss, boolean sameCurrencyReward, boolean sameCurrencyCoupon);
		void hideProgress();
		void showProgress();
		void dismiss();
		void onServerResponse(JSONObject response);
		PromoResetHelper getPromoState();
	}
}
