/*
 * Performs one attempt of the merged multi-data request and is called again for retries, sharing
 * the retry counter and success flag with the other callbacks. Each call either sets the session
 * key or drops "customer" when logged out. It then builds multiple_data from the remaining keys,
 * posts synchronously and sets the success flag on a true "result".
 */
package app.core;

import android.text.TextUtils;

import account.AccountManager;
import account.ApiUrls;
import app.analytics4.DynamicLayoutConsumer;
import app.common.AppUtils;
import app.log.Logger;
import com.alnoro.jallator.PurpleRainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class MultiDataRetryCallable implements Callable<JSONObject> {
    public final MergeApiRequester host;
    public final AtomicInteger retryCount;
    public final String url;
    public final long startTime;
    public final HashMap params;
    public final List keys;
    public final HashMap headers;
    public final AtomicBoolean success;

    public MultiDataRetryCallable(
            MergeApiRequester host,
            AtomicInteger retryCount,
            String url,
            long startTime,
            HashMap body,
            ArrayList requestedKeys,
            HashMap headers,
            AtomicBoolean success) {
        this.host = host;
        this.retryCount = retryCount;
        this.url = url;
        this.startTime = startTime;
        params = body;
        keys = requestedKeys;
        this.headers = headers;
        this.success = success;
    }

    @Override
    public final JSONObject call() throws Exception {
        Logger.d("test", "call retryTime = " + retryCount.get());
        JSONObject response = null;
        try {
            // wait before each retry, longer after the first one
            if (retryCount.get() == 1) {
                Thread.sleep(2000L);
            } else if (retryCount.get() > 1) {
                Thread.sleep(30000L);
            }

            Logger.d("test retry", "retrytime = " + retryCount.get() + " currentTime = " + System.currentTimeMillis());
            // Only the first attempt logs the start and schedules AbTimeoutChecker 4 s later with
            // url as its key.
            if (retryCount.get() == 0 && !TextUtils.isEmpty(url)) {
                ApiTimingLog.getInstance().logBegin(startTime, ApiUrls.urlGetMultiData(), url);
                PurpleRainApp.getLastInstance().postMainDelayed((new AbTimeoutChecker(url, startTime)), 4000L);
            }

            if (AccountManager.hasLogin() && !TextUtils.isEmpty(AccountManager.getSessionKey())) {
                params.put("_sessionKey", AccountManager.getSessionKey());
            } else {
                params.remove("_sessionKey");

                List requested = keys;
                if (requested != null && requested.contains("customer")) {
                    // Removes from the shared list, so this and later attempts no longer ask for
                    // customer data.
                    keys.remove("customer");
                }
            }

            params.put("multiple_data", MergeApiRequester.buildRefreshParams(host, keys));
            response = ApiClient.postRequestSync2(headers, params);
            if (response != null && AppUtils.optBoolean(response, "result", false)) {
                success.set(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Counts the attempt even when it threw, which keeps the delays and the retryCount
            // checks in step.
            retryCount.getAndIncrement();
        }

        // A thrown or null response becomes the fallback object instead of null.
        return response == null ? DynamicLayoutConsumer.handleJsonException() : response;
    }
}
