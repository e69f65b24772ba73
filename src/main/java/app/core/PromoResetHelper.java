/*
 * Clears promo state after a payment. The overlay log, deep links, the notification promo code and
 * the cart's promo code are reset, and the overlay promo may be marked applied. Order matters:
 * whether a deep link URL existed is read before that URL is blanked.
 */
package app.core;

import android.text.TextUtils;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;

import org.json.JSONObject;

import app.common.PreferenceStore;

public final class PromoResetHelper {

    public boolean promoOverlayShown = false;
    public boolean promoLogSent = false;
    public boolean promoReset = false;

    public PromoResetHelper() {
    }

    /**
     * 支付完成后清除promo相关的状态和缓存
     */
    public static void RemovePromoAfterPayment() {
        // Clears both the in-memory log and its persisted copy.
        PromoOverlayLogger instance = PromoOverlayLogger.getInstance();
        instance.overlayLog = new JSONObject();
        PreferenceStore.instance().remove("promo_overlay_logging");
        // Read before deepLinkUrl is blanked below; reading it afterwards would always give false.
        boolean hasValidDeepLink = false;
        if (!TextUtils.isEmpty(DeepLinkManager.sharedController().deepLinkUrl)) {
            hasValidDeepLink = true;
        }

        DeepLinkManager.sharedController().expireAllDeepLinks();
        DeepLinkManager.sharedController().saveDeepLinks();
        DeepLinkManager.sharedController().deepLinkUrl = "";

        PromoCodeController promoCodeController = PromoCodeController.sharedController();
        // promoCodeApplied is left as it is. With the body null, hasUnappliedPromo returns false
        // regardless.
        promoCodeController.promoCodeBody = null;
        promoCodeController.promoCodeName = null;
        PreferenceStore.instance().remove("kNotification_PromoCode_Data");

        boolean promoEnableFlag = false;
        // A cart overlay code marks the promo applied only when no deep link was active and
        // shouldShowPromo allows it.
        if (!hasValidDeepLink && PromoOverlayManager.getInstance().shouldShowPromo()) {
            String promoCode = Cart.getInstance().promoOverlayCode;
            if (!TextUtils.isEmpty(promoCode)) {
                promoEnableFlag = true;
            }
        }
        if (promoEnableFlag && !PromoOverlayManager.getInstance().hasAppliedPromo() && !PromoOverlayManager.getInstance().registerInProgress) {
            PromoOverlayManager.getInstance().setPromoApplied(true);
            PromoOverlayManager.getInstance().registerInProgress = true;
        }

        // First-launch and new customers are marked applied with or without a cart code.
        if (PromoOverlayManager.getInstance().isFirstLaunch() || PromoOverlayManager.getInstance().isNewCustomer()) {
            PromoOverlayManager.getInstance().setPromoApplied(true);
            PromoOverlayManager.getInstance().registerInProgress = true;
        }

        // The cart code is cleared last, after its value was read above.
        Cart.getInstance().setSssPromoCode(0L, null);
    }
}
