/*
 * Reacts to the start screen's navigation drawer opening and closing. On open it refreshes the
 * menu and drawer UI, toggles the sweepstakes banner, and sends impression, readiness and display
 * events to the API client and analytics. On close it resets both scroll views and hides the
 * notice badges, recording in PreferenceStore that each was seen. SweepstakesDrawer.isLoaded is
 * shared state that is set true on open and false on close, and each open sends DrawerDisplayed
 * last, after any product-specific events.
 */
package app.drawer

import account.AccountManager
import account.ApiUrls
import account.RemoteConfig
import android.app.Activity
import android.text.TextUtils
import android.view.View
import app.analytics.events.AmpliHolder
import app.analytics.events.DrawerDisplayed
import app.analytics.events.McProductDrawerDisplayedEvent
import app.click.SweepstakesDrawer
import app.common.AppUtils
import app.common.PreferenceStore
import app.core.ApiClient
import app.log.AnalyticsEvents
import app.log.HashUtils
import app.log.Logger
import app.navigation.ActionDrawerToggle
import app.toggle.EventTracker
import app.upsell2.GarleVelUpsellController
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager
import com.zalrolix.fpuk.R
import com.zalrolix.repository.FPABTestRepository
import java.util.HashMap
import solnovik.McActivityRepository
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * activity2 is passed only to the toggle base class; every drawer action in this listener uses
 * activity.
 */
class StartDrawerListener(val activity: StartActivity, activity2: Activity?) :
    ActionDrawerToggle(activity2, R.drawable.ic_drawer) {
    override fun onDrawerOpened(drawerView: View) {
        // The options menu is invalidated on both open and close, so the activity rebuilds it for
        // the new drawer state.
        activity.invalidateOptionsMenu()
        // The keyboard hiding and the banner update are each wrapped so that an exception is
        // printed and the rest of the open handling still runs.
        try {
            AppUtils.hideSoftKeyboard(activity, activity.currentFocus)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Drawer click bindings and colours are refreshed on every open, before the visibility
        // checks below read the layouts.
        activity.bindDrawerClicks()
        activity.updateSyleNiaColors()
        try {
            SweepstakesDrawer.isLoaded = true
            val sweepstakesDrawer = activity.sweepstakesDrawer
            val sweepStake = sweepstakesDrawer.sweepStake
            // With no sweepstake loaded, the banner's visibility is left unchanged. Otherwise it
            // becomes 0 (VISIBLE) only for a signed-in user and a sweepstake flagged to show, and
            // every other case sets 8 (GONE).
            if (sweepStake != null) {
                if (AccountManager.hasLogin() && sweepStake.isShowSweepstakes) {
                    sweepstakesDrawer.visibility = 0
                    sweepstakesDrawer.showBanner(sweepStake)
                } else {
                    sweepstakesDrawer.visibility = 8
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (AccountManager.hasLogin()) {
            val sweepstakesItems = activity.sweepstakesItems
            if (sweepstakesItems != null && !sweepstakesItems.isEmpty()) {
                // report the partner-app entries shown in the drawer
                val jSONArray = JSONArray()
                // Only items whose id starts with "partner_app" are reported. For items
                // "partner_app_a" and "news", the array holds one object with name "partner_app_a"
                // and its target URL. A JSONException leaves that object partly filled, but it is
                // still added.
                for (banner in sweepstakesItems) {
                    if (!banner.id.startsWith("partner_app")) {
                        continue
                    } else {
                        val jSONObject = JSONObject()
                        try {
                            jSONObject.put("name", banner.id)
                            jSONObject.put("url", banner.targetUrl)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        jSONArray.put(jSONObject)
                    }
                }
                // The impression request is skipped when no partner items matched, so an empty
                // list is never sent.
                if (jSONArray.length() > 0) {
                    ApiClient.getsInstance()
                    ApiClient.postRequest2(
                        ApiClient.getMethodNameQueryMap(ApiUrls.urlTrackDrawerPartnerImpression()), HashMap<String, String?>().apply {
                            ApiClient.addSessionKeyIfHave(this)
                            put("partners", jSONArray.toString())
                        }, DrawerPartnerImpressionCallback())
                }
            }
        }
        val currentFragment = activity.currentFragment
        // The home-click event and the deals market-collect event are sent only when the drawer is
        // opened over a home fragment.
        if (currentFragment != null && currentFragment is HomeBaseFragment) {
            ApiClient.getsInstance()
            ApiClient.trackEventResult("click_drawer_of_home", null, DrawerHomeClickCallback())
            McActivityRepository.getInstance()
            // Inside this block, activity names the repository's drawer item, not the
            // StartActivity, because the lambda parameter shadows the property.
            McActivityRepository.getDrawerActivity()?.let { activity ->
                if (activity.isDrawerDeals) {
                    ApiClient.getsInstance()
                    ApiClient.postRequest2(
                        ApiClient.getMethodNameQueryMap(ApiUrls.urlMarketCollect()), HashMap<String, String?>().apply {
                            put("event", "click_drawer_of_home")
                            put("activity_name", activity.activityName)
                            ApiClient.addSessionKeyIfHave(this)
                        }, null)
                }
            }
        }
        if (AccountManager.hasLogin()) {
            ApiClient.getsInstance()
            // For signed-in users only, reports as "1" or "0" whether the A/B test data and the
            // remote config had arrived by the time the drawer opened.
            ApiClient.trackEventResult(
                "is_ab_result_recieved",
                if (FPABTestRepository.isReady()) "1" else "0",
                null as ApiClient.ApiCallback?
            )
            ApiClient.getsInstance()
            ApiClient.trackEventResult(
                "is_preference_recieved",
                if (RemoteConfig.isReady()) "1" else "0",
                null as ApiClient.ApiCallback?
            )
        }
        // The first-open flag is cleared on the first open where the holiday cart layout exists
        // and the account should see it; onDrawerClosed passes the same key to hideNoticeOnce.
        if (activity.holidayCartLayout != null && AccountManager.shouldShowSyleNia() && PreferenceStore.instance()
                .getBoolean("is_first_open_drawer_sylenia", true)
        ) {
            PreferenceStore.instance().putBoolean("is_first_open_drawer_sylenia", false)
        }
        // The frame view event fires only while the frame entry is visible (0 is VISIBLE). It uses
        // the same "drawer_list" source as the frame click event.
        if (activity.frameLayout != null && activity.frameLayout.visibility == 0) {
            HashMap<String?, String?>().apply {
                put("source", "drawer_list")
                EventTracker.getInstance()
                EventTracker.trackEnterScreenWithCallback("frame2_view", this, null)
                AnalyticsEvents.sendAmplitudeEvent("Frames.Drawer.View")
            }
        }
        if (!TextUtils.isEmpty(AccountManager.getEmail())) {
            HashUtils.getStringHash(AccountManager.getEmail())
        }
        // With the menu feature enabled, only the menu entry is reported. Otherwise each visible
        // product layout sends its own displayed event and deeplink impression (type 1, where
        // clicks use 2), so several can be sent in one open.
        if (McActivityRepository.getInstance().isMcMenuEnabled()) {
            if (activity.mcMenuLayout != null && activity.mcMenuLayout.visibility == 0) {
                AmpliHolder.getAmpli().track(McProductDrawerDisplayedEvent())
                activity.trackDeeplinkClick(1, McActivityRepository.getInstance().getMcMenuName(), "")
            }
        } else {
            if (activity.holidayCartLayout != null && activity.holidayCartLayout.visibility == 0) {
                AmpliHolder.getAmpli().track(McProductDrawerDisplayedEvent())
                activity.trackDeeplinkClick(1, "holiday_card", "")
            }
            if (activity.rewardsLayout != null && activity.rewardsLayout.visibility == 0) {
                AmpliHolder.getAmpli().track(McProductDrawerDisplayedEvent())
                activity.trackDeeplinkClick(1, "magnet", "")
            }
            if (activity.productDealsLayout != null && activity.productDealsLayout.visibility == 0) {
                AmpliHolder.getAmpli().track(McProductDrawerDisplayedEvent())
                activity.trackDeeplinkClick(1, "canvas_ship", "")
            }
            if (activity.maskLayout != null && activity.maskLayout.visibility == 0) {
                AmpliHolder.getAmpli().track(McProductDrawerDisplayedEvent())
                activity.trackDeeplinkClick(1, "mask", "")
            }
            if (activity.notebookLayout != null && activity.notebookLayout.visibility == 0) {
                AmpliHolder.getAmpli().track(McProductDrawerDisplayedEvent())
                activity.trackDeeplinkClick(1, "journal", "")
            }
            if (activity.nordeVioLayout != null && activity.nordeVioLayout.visibility == 0) {
                AmpliHolder.getAmpli().track(McProductDrawerDisplayedEvent())
                activity.trackDeeplinkClick(1, "nordevio", "")
            }
        }
        AmpliHolder.getAmpli().track(DrawerDisplayed())
    }

    override fun onDrawerClosed(drawerView: View) {
        activity.invalidateOptionsMenu()
        activity.updateSyleNiaNotice()
        // Pairs with onDrawerOpened setting the flag true.
        SweepstakesDrawer.isLoaded = false
        // Both scroll positions go back to the top, so the next open starts from the first item.
        activity.contentScroll.scrollTo(0, 0)
        activity.drawerScroll.scrollTo(0, 0)
        // When the garlevel or frame entry is visible, closing stores its "first see" flag as
        // false and hides its notice badge if that badge is shown.
        if (activity.garleVelLayout != null && activity.garleVelLayout.visibility == 0) {
            GarleVelUpsellController.getInstance()
            PreferenceStore.instance().putBoolean("is_first_see_drawer_garlevel", false)
            if (activity.garleVelNotice != null && activity.garleVelNotice.visibility == 0) {
                activity.garleVelNotice.visibility = 8
            }
        }
        if (activity.frameLayout != null && activity.frameLayout.visibility == 0) {
            GarleVelUpsellController.getInstance()
            PreferenceStore.instance().putBoolean("is_first_see_drawer_frame", false)
            if (activity.frameNotice != null && activity.frameNotice.visibility == 0) {
                activity.frameNotice.visibility = 8
            }
        }
        AccountManager.hasSeenDrawerAccount()
        if (activity.accountNotice != null && activity.accountNotice.visibility == 0) {
            activity.accountNotice.visibility = 8
        }
        // Each notice view is passed with its own preference key, and all eight calls run on every
        // close, whatever the notice's current visibility.
        StartActivity.hideNoticeOnce(
            activity,
            activity.freeprintCardNotice,
            "key_seen_in_drawer_fc"
        )
        StartActivity.hideNoticeOnce(
            activity,
            activity.photoTilesNotice,
            "key_seen_in_drawer_pt"
        )
        StartActivity.hideNoticeOnce(
            activity,
            activity.ixriTraNotice,
            "key_seen_in_drawer_pb"
        )
        StartActivity.hideNoticeOnce(activity, activity.inkNotice, "key_seen_in_drawer_ink")
        StartActivity.hideNoticeOnce(
            activity,
            activity.giftNotice,
            "key_seen_in_drawer_gift"
        )
        StartActivity.hideNoticeOnce(
            activity,
            activity.mcCanvasNotice,
            "KEY_SEEN_DRAWER_MC_CANVAS"
        )
        StartActivity.hideNoticeOnce(
            activity,
            activity.mcMenuNotice,
            "KEY_SEEN_DRAWER_MC_MCMENU"
        )
        StartActivity.hideNoticeOnce(
            activity,
            activity.syleNiaNotice,
            "is_first_open_drawer_sylenia"
        )
        // Unlike the flags above, the reward flag is stored as true, and the badge count is
        // refreshed only after it is written.
        if (activity.rewardNotice != null && activity.rewardNotice.visibility == 0) {
            activity.rewardNotice.visibility = 8
            RewardsManager.getInstance()
            PreferenceStore.instance().putBoolean("key_seen_in_drawer_reward", true)
            RewardsManager.getInstance().updateBadgeCount()
        }
    }

    /**
     * Overridden as a no-op, so slide progress triggers nothing here.
     */
    override fun onDrawerSlide(slideOffset: Float, drawerView: View) {}

    /**
     * Callback for the home-click event; both outcomes are only logged under the "click_normal"
     * tag.
     */
    class DrawerHomeClickCallback :
        ApiClient.ApiCallback() {
        override fun onSuccess(json: JSONObject) {
            Logger.d("click_normal", "click_drawer_of_home")
        }

        override fun onError(e: JSONObject) {
            Logger.d("click_normal", "click_drawer_of_home failed!")
        }
    }
}
