/*
 * Handles each result of the merged multi-data request, judging success by the shared flag that
 * MultiDataRetryCallable sets rather than by the JSON. On success each requested section goes to
 * its own store: activity menus, A/B data, register promo, preferences, customer and toggles. The
 * listener is then notified and the completion container disposed. On failure each requested
 * section is reported as failed, and the error is held back while a register request may still be
 * retried. Afterwards a register request with extra keys is cut down to register alone.
 */
package app.core;

import android.text.TextUtils;

import account.ABTestUpdater;
import account.AccountManager;
import account.ApiUrls;
import account.RemoteConfig;
import app.analytics4.DynamicLayoutConsumer;
import app.common.PreferenceStore;
import app.core3.AppPreferences;
import app.log.Logger;
import app.toggle.FeatureToggles;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.repository.FPABTestRepository;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import solnovik.McActivityRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiDataSuccessHandler implements Consumer<JSONObject> {
    public final AtomicBoolean succeeded;
    public final AtomicInteger retryCount;
    public final String tag;
    public final long startTime;
    public final List requestedKeys;
    public final ApiClient.ApiCallback listener;
    public final CompositeDisposable completion;
    public final boolean forceRefresh;

    @Override
    public final void accept(JSONObject json) {
        AtomicBoolean succeeded = this.succeeded;
        AtomicInteger retryCount = this.retryCount;
        String tag = this.tag;
        long startTime = this.startTime;
        List requestedKeys = this.requestedKeys;
        ApiClient.ApiCallback listener = this.listener;
        CompositeDisposable completion = this.completion;
        boolean forceRefresh = this.forceRefresh;
        if (succeeded.get()) {
            // The callable increments retryCount in its finally block, so 1 here means the first
            // attempt just ended; only that attempt is timed.
            if (retryCount.get() == 1 && !TextUtils.isEmpty(tag)) {
                long endTime = System.currentTimeMillis();
                ApiTimingLog.getInstance().logEnd(endTime, ApiUrls.urlGetMultiData(), "success", tag);
                ApiTimingLog.getInstance().logComplete(ApiUrls.urlGetMultiData(), "success", startTime, tag, endTime);
            }

            if (requestedKeys.contains("activity")) {
                JSONArray activities = json.optJSONArray("activity");
                if (activities != null && activities.length() > 0) {
                    boolean menuSet = false;
                    boolean dealsSet = false;

                    // only the first deals entry and the first other entry are used
                    for (int index = 0; index < activities.length(); index++) {
                        // An entry with is_drawer_deals goes to key_deals_menu_model in
                        // AppPreferences; any other entry becomes the menu model.
                        if (activities.optJSONObject(index).has("is_drawer_deals")) {
                            if (!dealsSet) {
                                JSONObject deals = activities.optJSONObject(index);
                                if (deals != null) {
                                    AppPreferences.instance().putString("key_deals_menu_model", deals.toString());
                                } else {
                                    AppPreferences.instance().remove("key_deals_menu_model");
                                }
                                dealsSet = true;
                            }
                        } else if (!menuSet) {
                            McActivityRepository.getInstance().setMenuModel(activities.optJSONObject(index));
                            menuSet = true;
                        }
                    }

                    // With no deals entry the stored deals model is removed, here through
                    // PreferenceStore.
                    if (!dealsSet) {
                        PreferenceStore.instance().remove("key_deals_menu_model");
                    }

                    // With no other entry the menu model is cleared, so an earlier menu does not
                    // outlive a new response.
                    if (!menuSet) {
                        McActivityRepository.getInstance().setMenuModel((JSONObject) null);
                    }
                } else {
                    PreferenceStore.instance().remove("key_deals_menu_model");
                    McActivityRepository.getInstance().setMenuModel((JSONObject) null);
                }
            }

            if (requestedKeys.contains("ab")) {
                // Missing A/B data is still reported as an update, with null, but only present
                // data marks the repository ready.
                if (json.optJSONObject("ab") != null) {
                    ABTestUpdater.onUpdateSuccess(json.optJSONObject("ab"));
                    FPABTestRepository.setIsReady(true);
                } else {
                    ABTestUpdater.onUpdateSuccess((JSONObject) null);
                }
            }

            // Unlike most sections, register and preferences are applied whenever present, even if
            // not requested.
            if (json.optJSONObject("register") != null) {
                JSONObject register = json.optJSONObject("register");

                try {
                    // Marks the section as a successful result before PromoOverlayManager receives
                    // it; relaunchFlag is then reset.
                    register.put("result", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PromoOverlayManager.getInstance().handlePromoResponse(register);
                MergeApiRequester.relaunchFlag = false;
            }

            if (json.optJSONObject("preferences") != null) {
                JSONObject preferences = json.optJSONObject("preferences");
                RemoteConfig.onUpdateSuccess(preferences, true);
            }

            if (requestedKeys.contains("customer")) {
                JSONObject customer = json.optJSONObject("customer");
                // An empty customer object or a missing session key counts as a failed update; a
                // missing object is first replaced by the fallback object.
                if (customer == null || customer.length() <= 0 || TextUtils.isEmpty(AccountManager.getSessionKey())) {
                    if (customer == null) {
                        customer = DynamicLayoutConsumer.handleJsonException();
                    }

                    AccountManager.onUpdateFailed(customer);
                } else {
                    try {
                        // As with register, the section gets "result" true before AccountManager
                        // receives it.
                        customer.put("result", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AccountManager.onUpdateSuccess(customer);
                }
            }

            if (requestedKeys.contains("toggles")) {
                FeatureToggles.onDataUpdate(json.optJSONArray("toggles"));
            }

            Logger.d("merge api", "Async request Success");
            if (listener != null) {
                listener.onSuccess(json);
            }

            completion.dispose();
        } else {
            // Same timing rule as the success branch, logged as "fail".
            if (retryCount.get() == 1 && !TextUtils.isEmpty(tag)) {
                long endTime = System.currentTimeMillis();
                ApiTimingLog.getInstance().logEnd(endTime, ApiUrls.urlGetMultiData(), "fail", tag);
                ApiTimingLog.getInstance().logComplete(ApiUrls.urlGetMultiData(), "fail", startTime, tag, endTime);
            }

            if (requestedKeys.contains("register")) {
                // On failure each requested section receives the whole response instead of its own
                // part.
                PromoOverlayManager.getInstance().handlePromoResponse(json);
            }

            if (requestedKeys.contains("preferences")) {
                RemoteConfig.onUpdateFailed(json);
            }

            if (requestedKeys.contains("customer")) {
                AccountManager.onUpdateFailed(json);
            }

            if (requestedKeys.contains("ab")) {
                ABTestUpdater.onUpdateFailed();
            }

            if (requestedKeys.contains("activity")) {
                McActivityRepository.getInstance().isPageError = true;
                AppPreferences.instance().remove("key_mc_menu_model");
                AppPreferences.instance().remove("key_deals_menu_model");
            }

            Logger.e("merge api", "Async request Failed");
            // a failed register request is retried, so the error is only reported once retrying stops
            if (forceRefresh || !requestedKeys.contains("register") || retryCount.get() > 2 || BaseApplication.wasInBackground) {
                completion.dispose();
                if (listener != null) {
                    listener.onError(json);
                }
            }
        }

        // Narrows the list in place after both branches: register, ab and customer become just
        // register, and any holder of the same list sees the change.
        if (requestedKeys.contains("register") && requestedKeys.size() > 1) {
            requestedKeys.clear();
            requestedKeys.add("register");
        }
    }

    public MultiDataSuccessHandler(
            AtomicBoolean succeeded,
            AtomicInteger retryCount,
            String tag,
            long startTime,
            ArrayList requestedKeys,
            ApiClient.ApiCallback listener,
            CompositeDisposable completion,
            boolean forceRefresh) {
        this.succeeded = succeeded;
        this.retryCount = retryCount;
        this.tag = tag;
        this.startTime = startTime;
        this.requestedKeys = requestedKeys;
        this.listener = listener;
        this.completion = completion;
        this.forceRefresh = forceRefresh;
    }
}
