/*
 * Decides whether a deep link counts as free and whether the current deep link is blocked. Both
 * checks read the same activity model from McActivityRepository, comparing its deep link URL with
 * the link's or the controller's URL. The result combines account flags with the overlay and promo
 * state held by DeepLinkManager, PromoCodeController and PromoOverlayManager.
 */
package app.analytics.tracking

import account.AccountManager
import app.core.PromoCodeController
import app.core.PromoOverlayManager
import com.alnoro.jallator.DeepLinkManager
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel
import solnovik.McActivityRepository

object DeepLinkHelper {
    @JvmStatic
    fun isFreeDeepLink(deepLinkItem: DeepLinkManager.DeepLinkItem): Boolean {
        // Fetched with a null argument, and may be absent, in which case the URL match below is
        // skipped.
        val model: McActivityModel? = McActivityRepository.getInstance().getActivityModel(null)
        val u = deepLinkItem.url
        // A link whose URL equals the model's URL is free without further checks, even when both
        // URLs are null.
        if (model != null && u == model.deepLinkUrl) {
            return true
        }
        // Null or empty URLs are never free.
        if (u.isNullOrEmpty()) return false
        // Links carrying the deeplink3 marker depend on one account flag. Deeplink4 links are free
        // only for app name "pb" or "pt" with the matching flag, so any other app name gives
        // false. Unmarked links are free.
        return if (u.contains("magnet_3x4gl-pcu_deeplink3")) {
            AccountManager.hasFreeFreeMagnet()
        } else if (u.contains("magnet_3x4gl-pcu_deeplink4") || u.contains("magnet_4x6g-pcu_deeplink4")) {
            "pb" == deepLinkItem.appName && AccountManager.hasMcPbFreeFreeMagnet() || "pt" == deepLinkItem.appName && AccountManager.hasMcPtFreeFreeMagnet()
        } else true
    }

    /**
     * True only with a model, a pending overlay, a URL differing from the model's and the model's
     * block flag. It also needs either a valid overlay that is unlaunched and inactive, or an
     * active or unapplied promo while not heading to a deep link. Both routes also need no deep
     * link promo to be due.
     */
    @JvmStatic
    val isCurrentDeepLinkBlocked: Boolean
        get() {
            val model: McActivityModel? = McActivityRepository.getInstance().getActivityModel(null)
            return model != null && DeepLinkManager.sharedController().shouldOpenOverlay() && (DeepLinkManager.sharedController()
                .hasValidOverlay() && !DeepLinkManager.hasLaunchedOverlay(
                DeepLinkManager.sharedController()
                    .overlayUrl
            ) && !DeepLinkManager.isOverlayActive() && !PromoOverlayManager.getInstance()
                .shouldShowDeepLinkPromo() || !(!DeepLinkManager.sharedController().hasActivePromo() && !PromoCodeController.sharedController()
                .hasUnappliedPromo() || DeepLinkManager.sharedController()
                .isToDeepLink || PromoOverlayManager.getInstance().shouldShowDeepLinkPromo()
                )
                    ) && model.deepLinkUrl != DeepLinkManager.sharedController()
                .currentDeepLinkUrl && model.isBlockedByDeeplink
        }
}
