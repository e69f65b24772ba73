/*
 * Decides, each time it runs, whether to show a promo overlay over the given activity and which
 * kind. It waits until the merged API request has been made, the welcome screen is gone and
 * DeepLinkManager.mcribCanvasPending is clear. It then tries, in order: a deep-link overlay, a
 * block check for deep-link or notification promo codes, the main promo overlay, and an alternate
 * overlay for a promo already shown. Decision inputs are written to PromoOverlayLogger along the
 * way. State is shared through static fields of StartActivity, DeepLinkManager and
 * PromoOverlayManager.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;

import java.util.HashMap;

import org.json.JSONObject;

import account.AccountManager;
import app.analytics4.AttentiveManager;
import app.common.PreferenceStore;
import app.common.PromoOverlayDialog;
import app.log.Logger;
import app.toggle.EventTracker;
import sms.optin.SmsPoSwitchManager;

// 按条件在当前界面显示promo overlay
public final class PromoOverlayRunnable implements Runnable {
    public final PromoOverlayManager promoManager;
    public final Activity activity;

    public PromoOverlayRunnable(PromoOverlayManager promoOverlayManager, Activity activity) {
        this.promoManager = promoOverlayManager;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Logged before any gate, so the welcome-screen state is recorded even when the run exits
        // early.
        PromoOverlayLogger.getInstance().putLogField("sIsWelcomeScreenDisplaying", String.valueOf(StartActivity.welcomeActive));
        if (StartActivity.mergeApiRequested && !StartActivity.welcomeActive && !DeepLinkManager.mcribCanvasPending) {
            boolean isStartActivity = this.activity instanceof StartActivity;
            // For a user who is both first-launch and a new customer, StartActivity must not be
            // stopped and checkoutEnabled must be false; other activities pass both clauses. A
            // user who is not both first-launch and new passes both clauses. A failed check falls
            // through to the stop log at the end.
            if (((isStartActivity ? !((StartActivity) this.activity).stopped : true) || !this.promoManager.isFirstLaunch() || !this.promoManager.isNewCustomer())
                    && (!isStartActivity || !StartActivity.checkoutEnabled || !this.promoManager.isFirstLaunch() || !this.promoManager.isNewCustomer())) {
                Logger.d("test", "test po " + this.activity + " isSelectPhotoClicked = " + StartActivity.checkoutEnabled + "  ");
                DeepLinkManager.DeepLinkItem activeLink;
                // On StartActivity the overlay appears only over the home fragment.
                if ((this.activity != null) && (this.activity instanceof StartActivity)) {
                    if (!((StartActivity) this.activity).isHomeFragmentShowing()) {
                        return;
                    }
                    // Only account-settings deep links are held back here; other jump types go
                    // ahead at once.
                    if ((DeepLinkManager.sharedController().getActiveDeepLink() != null) && (DeepLinkManager.sharedController().getJumpType() == DeepLinkManager.JUMP_ACCOUNT_SETTINGS)) {
                        activeLink = DeepLinkManager.sharedController().getActiveDeepLink();
                        // 深链尚未跳转完成时先不显示
                        if (activeLink != null ? !activeLink.jumped : true) {
                            return;
                        }
                    }
                }
                boolean shouldOverride = DeepLinkManager.sharedController().shouldOpenOverlay();

                PromoOverlayLogger.getInstance().putLogField("shouldOverride", String.valueOf(shouldOverride));
                if (shouldOverride) {
                    boolean hasActiveOverlay = DeepLinkManager.sharedController().hasValidOverlay();
                    DeepLinkManager deepLinkManager = DeepLinkManager.sharedController();
                    String overlayUrl = DeepLinkManager.sharedController().overlayUrl;
                    deepLinkManager.getClass();
                    boolean alreadyShownWithUrl = DeepLinkManager.hasLaunchedOverlay(overlayUrl);
                    // A deep-link overlay is shown once per URL. After it shows, the URL is saved
                    // so hasLaunchedOverlay stops it the next time. If showing throws, the URL is
                    // not saved and the checks below continue.
                    if (hasActiveOverlay && (!alreadyShownWithUrl)) {
                        try {
                            this.promoManager.showDeepLinkPromo(this.activity);
                            DeepLinkManager shownDeepLinkManager = DeepLinkManager.sharedController();
                            String shownOverlayUrl = DeepLinkManager.sharedController().overlayUrl;
                            shownDeepLinkManager.getClass();
                            DeepLinkManager.saveLaunchedOverlayUrl(shownOverlayUrl);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    PromoOverlayLogger.getInstance().putLogField("isOverlayUrlExpired", String.valueOf(DeepLinkManager.sharedController().isOverlayActive()));
                    PromoOverlayLogger.getInstance().putLogField("hasOverlayUrlFromDeeplink", String.valueOf(hasActiveOverlay));

                    DeepLinkManager.sharedController().getClass();
                    // A deep-link overlay that is no longer active blocks the regular promo unless
                    // shouldShowDeepLinkPromo allows it. The block is tracked and the run ends.
                    if ((!DeepLinkManager.isOverlayActive()) && (hasActiveOverlay) && (!this.promoManager.shouldShowDeepLinkPromo())) {
                        this.promoManager.trackBlockedByDeeplink();
                        return;
                    }
                }

                PromoOverlayLogger.getInstance().putLogField("hasActiveDeepLinkPromoCode", String.valueOf(DeepLinkManager.sharedController().hasActivePromo()));
                PromoOverlayLogger.getInstance().putLogField("hasActiveNotificationPromoCode", String.valueOf(PromoCodeController.sharedController().hasUnappliedPromo()));
                PromoOverlayLogger.getInstance().putLogField("isPromoCodeFromPushPO", String.valueOf(DeepLinkManager.sharedController().isToDeepLink()));
                // A pending promo code from a deep link or a notification suppresses the overlay
                // unless isToDeepLink or shouldShowDeepLinkPromo is true.
                if ((DeepLinkManager.sharedController().hasActivePromo()) || (PromoCodeController.sharedController().hasUnappliedPromo())) {
                    if ((!DeepLinkManager.sharedController().isToDeepLink()) && (!this.promoManager.shouldShowDeepLinkPromo())) {
                        this.promoManager.trackBlockedByDeeplink();
                        return;
                    }
                }

                Logger.d("PromoOverlay", "isActiveForDisplay: " + (this.promoManager.isPromoActive() ? "true" : "false") + " hasShownCurrentPromoOverlay: " + (PromoOverlayManager.hasShownPromo() ? "true" : "false") + " hasAppliedCurrentPromoOverlay: " + (PromoOverlayManager.hasAppliedPromo() ? "true" : "false") + " hasAppliedPromoOverlayOnCurrentLaunch: " + (PromoOverlayManager.registerInProgress ? "true" : "false"));
                // Main overlay: shown only for an active promo that has not been shown or applied,
                // with no register in progress. setPromoPopupShown(true) records the display right
                // after it.
                if ((this.promoManager.isPromoActive()) && (!PromoOverlayManager.hasShownPromo()) && (!PromoOverlayManager.hasAppliedPromo()) && (!PromoOverlayManager.registerInProgress)) {
                    try {
                        this.promoManager.showPromoOverlay(this.activity);
                        PromoOverlayManager.setPromoPopupShown(true);

                        // First launch takes precedence over new customer: a first-launch user who
                        // is also new is logged as FIRST_LAUNCH. RETURN_CUSTOMER is used only when
                        // neither holds.
                        PromoOverlayLogger.CustomerType customerType = this.promoManager.isFirstLaunch() ?
                                PromoOverlayLogger.CustomerType.FIRST_LAUNCH
                                : this.promoManager.isNewCustomer() ?
                                PromoOverlayLogger.CustomerType.NEW_CUSTOMER
                                : PromoOverlayLogger.CustomerType.RETURN_CUSTOMER;

                        // 记录显示时所在的界面类型
                        int appPageType;
                        // Activities not in this chain fall back to 1, the same code as
                        // StartActivity.
                        if (this.activity instanceof StartActivity) {
                            appPageType = 1;
                        } else if (this.activity instanceof SelectPhotoActivity) {
                            appPageType = 2;
                        } else if (this.activity instanceof SelectSizeActivity) {
                            appPageType = 3;
                        } else if (this.activity instanceof ShippingAddressActivity) {
                            appPageType = 4;
                        } else if (this.activity instanceof ShoppingCartActivity) {
                            appPageType = 6;
                        } else {
                            appPageType = 1;
                        }

                        PromoOverlayLogger.getInstance().recordLog(
                                true,
                                PromoOverlayManager.getRequestTimeStamp(),
                                PromoOverlayManager.getSecondsSinceRequest(),
                                this.promoManager.getValidWindowHours(),
                                this.promoManager.getPromoCode(),
                                customerType,
                                appPageType,
                                this.promoManager.promoInfo,
                                null,
                                null,
                                null,
                                null,
                                null
                        );

                        if (this.promoManager.canShow) {
                            long milestoneBefore = PreferenceStore.instance().getLong(0L, "request_time_stamp_local_ms").longValue();
                            PurpleRainApp.getLastInstance();
                            long milestoneAfter = System.currentTimeMillis();
                            boolean appVisible = BaseApplication.appVisible;

                            // Clearing canShow lets this block run only once until something sets
                            // the flag again.
                            this.promoManager.canShow = false;
                        }
                    } catch (Exception e) {
                        // A failure while showing or logging is stored in the log instead of
                        // propagating, and overlayBlocked is still set below.
                        PromoOverlayLogger.getInstance().putLogField("exception_show_po", e.getMessage());
                    }
                    // Set whether or not showing succeeded. The alternate branch below requires
                    // this flag to be false, so it cannot run while the flag stays true.
                    this.promoManager.overlayBlocked = true;
                    return;
                }

                // 已显示过的promo overlay在有alternate_url时显示替代弹窗
                if ((this.promoManager.isPromoActive()) && (this.promoManager.shouldShowPromo()) && (!this.promoManager.overlayBlocked)
                        && (PromoOverlayManager.hasShownPromo()) && (!PromoOverlayManager.hasAppliedPromo()) && (!PromoOverlayManager.registerInProgress)) {
                    // Reached only for a promo already shown, not applied and not blocked. An
                    // empty or missing alternate_url skips the dialog but still sets
                    // overlayBlocked.
                    JSONObject currentPromoInfo = PromoOverlayManager.getInstance().promoInfo;
                    if (!TextUtils.isEmpty(currentPromoInfo != null ? currentPromoInfo.optString("alternate_url", null) : null)) {
                        // Any dialog still held is dismissed first. A dismiss failure is ignored,
                        // and the reference is replaced right below in either case.
                        Dialog currentDialog = PromoOverlayManager.currentDialog;
                        if (currentDialog != null) {
                            try {
                                currentDialog.dismiss();

                                PromoOverlayManager.currentDialog = null;
                            } catch (Exception ignored) {
                            }
                        }
                        Activity ownerActivity = this.activity;
                        PromoOverlayManager.currentDialog = new PromoOverlayView(this.promoManager, ownerActivity);
                        PromoOverlayManager.currentDialog.setOnShowListener(new PromoShowListener(this.promoManager));
                        PromoOverlayManager.currentDialog.setOnDismissListener(new PromoDismissListener(this.promoManager));
                        // Not cancelable, so the back key does not close the dialog.
                        PromoOverlayManager.currentDialog.setCancelable(false);
                        PromoOverlayManager.currentDialog.setOwnerActivity(ownerActivity);
                        PromoOverlayManager.currentDialog.show();
                        this.promoManager.isOverlayShowing = true;

                        String promoCode = this.promoManager.getPromoCode();
                        JSONObject displayedPromoInfo = this.promoManager.promoInfo;
                        String alternateUrl = null;
                        if (displayedPromoInfo != null) {
                            alternateUrl = displayedPromoInfo.optString("alternate_url", null);
                        }
                        PromoOverlayManager.reportPromoDisplayed(promoCode, alternateUrl);
                        PromoOverlayDialog.trackOverLayInfo("display", null);

                        // The analytics event carries the code as po_code and the alternate URL as
                        // po_url.
                        HashMap<String, String> eventMap = new HashMap<String, String>();

                        eventMap.put("po_code", this.promoManager.getPromoCode());
                        JSONObject trackedPromoInfo = this.promoManager.promoInfo;
                        eventMap.put("po_url", trackedPromoInfo != null ? trackedPromoInfo.optString("alternate_url", null) : null);

                        EventTracker.getInstance().getClass();
                        EventTracker.trackEventWithMap("alternate_po_displayed", eventMap, null);
                    }
                    // Set even when no alternate dialog was shown, so this branch is tried at most
                    // once while the flag stays true.
                    this.promoManager.overlayBlocked = true;
                    return;
                }

                // Reached only when no overlay branch above returned. On StartActivity with SMS
                // opt-in enabled, the user is identified and a creative display is scheduled
                // instead.
                if (SmsPoSwitchManager.isSmsPoEnabled() && isStartActivity) {
                    AttentiveManager.getInstance().identify(AccountManager.getBaseId(), AccountManager.getEmail());
                    AttentiveManager.getInstance().scheduleCreativeDisplay();
                }
                return;
            }
        }

        // Runs only when one of the opening gates failed. It logs how many milliseconds after
        // launch a stopped StartActivity skipped the overlay.
        boolean stoped = this.activity instanceof StartActivity ? ((StartActivity) this.activity).stopped : false;
        if (stoped) {
            Logger.d("PromoOverlayController", "StartActivity Stop showPromoOverlayDialog returned: " + (System.currentTimeMillis() - BaseApplication.launchTimeMillis));
        }
    }
}
