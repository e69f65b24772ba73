/*
 * Builds and sends one combined request for several named API methods and delivers the result
 * through RxJava. fetchMergedData first drops calls when no country is saved, or when asked, calls
 * made within three seconds of the last recorded one. It then edits the caller's method list in
 * place: it may remove customer, add ab, activity and toggles on the first call, and defer
 * preferences. Static flags (registerRequested, needsInitialToggles, relaunchFlag,
 * lastRequestTime) carry state from one call to the next. The request runs on the io scheduler,
 * repeats until its retry condition holds, and reports on the main thread to handlers that share a
 * retry counter and a finished flag.
 */
package app.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alnoro.jallator.PurpleRainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import account.ApiUrls;
import app.analytics.tracking.SessionManager2;
import app.callback.CallbackDispatcher;
import app.common.PreferenceStore;
import app.log.Logger;
import app.params.ClientParams;

/**
 * 合并多个API方法的数据请求
 */
public final class MergeApiRequester {
    // 上次多数据请求的时间，用于判断请求间隔
    public static long lastRequestTime;
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile MergeApiRequester instance;
    public static boolean needsInitialToggles = true;
    public static boolean registerRequested = false;
    public static boolean relaunchFlag = true;

    /**
     * Turns a method list into a JSON string in which each method maps to {"refresh":true}. For
     * example, ab and toggles each get such an entry. A null or empty list gives "{}", and a
     * repeated name only overwrites its own entry.
     */
    public static String buildRefreshParams(MergeApiRequester requester, List<String> methodNames) {
        requester.getClass();
        JSONObject refreshParams = new JSONObject();
        if (methodNames != null && !methodNames.isEmpty()) {
            Iterator<String> iterator = methodNames.iterator();
            while (iterator.hasNext()) {
                String methodName = iterator.next();
                JSONObject methodParams = new JSONObject();
                try {
                    methodParams.put("refresh", true);
                    refreshParams.put(methodName, methodParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return refreshParams.toString();
    }

    public static MergeApiRequester getInstance() {
        if (instance == null) {
            synchronized (MergeApiRequester.class) {
                if (instance == null) {
                    instance = new MergeApiRequester();
                }
            }
        }
        return instance;
    }

    /**
     * When true, activity requests get no request id, and needRollNewPhotoReminder will not newly
     * turn the reminder on.
     */
    public static boolean skipRequestId;

    /**
     * Once the preference key exists, any stored value makes this return true from then on.
     * Otherwise a returning user, with skipRequestId off, turns the reminder on and the key is
     * persisted.
     */
    public static boolean needRollNewPhotoReminder() {
        if (PreferenceStore.instance().hasKey("enable_new_photo_reminder_experiment")) {
            return true;
        }
        if (!skipRequestId && AccountManager.isReturningUser()) {
            PreferenceStore.instance().putBoolean("enable_new_photo_reminder_experiment", true);
            return true;
        }
        return false;
    }

    /**
     * Convenience entry point that passes validateData as false and shouldLoadData as true.
     */
    public final void requestMergeData(final boolean shouldRegisterMethod, final boolean shouldCheckResponse, @NonNull ArrayList<String> methodsToFetch, ApiClient.ApiCallback listener) {
        fetchMergedData(shouldRegisterMethod, shouldCheckResponse, false, true, methodsToFetch, listener);
    }

    public final void fetchMergedData(final boolean shouldRegisterMethod, boolean shouldCheckResponse, boolean validateData, boolean shouldLoadData, @NonNull ArrayList<String> methodsToFetch, ApiClient.ApiCallback callbacks) {
        if (TextUtils.isEmpty(SessionManager2.sharedManager().savedCountry())) {
            Logger.e("merge api", "cancel this request because country is empty");
            return;
        }
        long now = System.currentTimeMillis();
        // Throttle example: last recorded at 10000 ms and now 12000 ms gives 2000 < 3000, so the
        // call is dropped. Only calls with shouldRegisterMethod move lastRequestTime, so other
        // calls never push the window forward.
        if ((shouldCheckResponse) && (now - lastRequestTime < 3000L)) {
            Logger.e("merge api", "neglect this request because it is too close with last request.");
            return;
        }
        if (shouldRegisterMethod) {
            lastRequestTime = now;
        }
        // Captured before this call can set the flag, so the handlers can tell whether register
        // had already been requested by an earlier call.
        final boolean oldRegisterRequested = registerRequested;
        if (methodsToFetch.contains("register")) {
            registerRequested = true;
            // Only the first register request stamps the time; zero means it is not yet set.
            if (PromoOverlayManager.requestTimeMillis == 0L) {
                PromoOverlayManager.requestTimeMillis = now;
            }
        }
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlGetMultiData());
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(AccountManager.getSessionKey())) {
            params.put("_sessionKey", AccountManager.getSessionKey());
        } else if (methodsToFetch.contains("customer")) {
            methodsToFetch.remove("customer");
        }
        long startTime = System.currentTimeMillis();
        String requestId = null;
        // The id is chosen here, before the initial-toggles block below. An activity entry added
        // by that block therefore carries no request id on that call.
        if (methodsToFetch.contains("activity")) {
            if (!skipRequestId) {
                requestId = UUID.randomUUID().toString();
                requestId = requestId.toUpperCase();
            }
        }
        JSONObject clientParam = ClientParams.getClientParam(requestId, validateData);

        // Runs once per process. The first request also asks for ab, activity and toggles and sets
        // the timeout-countdown flag. toggles is appended without a contains check.
        if (needsInitialToggles) {
            try {
                clientParam.put("is_start_timeout_countdown", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!methodsToFetch.contains("ab")) {
                methodsToFetch.add("ab");
            }
            if (!methodsToFetch.contains("activity")) {
                methodsToFetch.add("activity");
            }
            methodsToFetch.add("toggles");
            needsInitialToggles = false;
        }
        // relaunchFlag is sent as "1" or "0", and only when register is among the methods.
        if (methodsToFetch.contains("register")) {
            try {
                String relaunchValue;
                if (relaunchFlag) {
                    relaunchValue = "1";
                } else {
                    relaunchValue = "0";
                }
                clientParam.put("is_relaunch", relaunchValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("client_params", clientParam.toString());
        params.put("experiment_names", ClientParams.getExperimentNames().toString());

        boolean isDelayedSelected = false;
        // With other methods present and shouldLoadData set, preferences is taken out and fetched
        // 4000 ms later by PreferencesRefreshTask. For example, [customer, preferences] sends only
        // customer now, while [preferences] alone is sent as it is. isDelayedSelected is passed to
        // RetryCondition.
        if ((methodsToFetch.contains("preferences")) && (methodsToFetch.size() > 1) && (shouldLoadData)) {
            PurpleRainApp.getLastInstance().postMainDelayed(new PreferencesRefreshTask(this), 4000L);
            methodsToFetch.remove("preferences");
            isDelayedSelected = true;
        }
        final ArrayList<String> selectedMethodNames = methodsToFetch;
        if (selectedMethodNames.contains("customer")) {
            AccountManager.isUpdatingAccountInfo = true;
        }
        // Shared by the callable, the repeat condition and all three subscriber callbacks, so the
        // attempt count and completion state are the same objects across threads.
        final AtomicInteger retryCounter = new AtomicInteger(0);
        final AtomicBoolean requestFinished = new AtomicBoolean(false);

        // The callable runs on the io scheduler and runs again until RetryCondition returns true.
        // Each result passes through CdnUrlReplacer and is delivered on the main thread.
        io.reactivex.rxjava3.core.Observable observable = io.reactivex.rxjava3.core.Observable.fromCallable(new MultiDataRetryCallable(this, retryCounter, requestId, startTime, params, selectedMethodNames, methodNameQueryMap, requestFinished)).repeatUntil(new RetryCondition(this, oldRegisterRequested, selectedMethodNames, requestFinished, retryCounter, isDelayedSelected)).map(new CdnUrlReplacer()).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());

        final io.reactivex.rxjava3.disposables.CompositeDisposable disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
        MultiDataSuccessHandler successHandler = new MultiDataSuccessHandler(requestFinished, retryCounter, requestId, startTime, selectedMethodNames, callbacks, disposables, oldRegisterRequested);
        MagnetUpsellCallbacks errorHandler = new MagnetUpsellCallbacks(retryCounter, requestFinished, disposables, selectedMethodNames);
        // The subscription is added to the same CompositeDisposable that the success and error
        // handlers receive.
        disposables.add(observable.subscribe(successHandler, errorHandler, new CallbackDispatcher(3, retryCounter, requestFinished)));
    }
}
