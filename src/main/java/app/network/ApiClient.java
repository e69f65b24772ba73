/*
 * Builds POST requests to the old API, sends them asynchronously through a Retrofit service from
 * apiclient.ApiClient, and turns the JSON replies into success or error callbacks. Request helpers
 * resolve a URL into a query map, add the session fields and their own fields, then hand off to
 * postJsonRequest, which refuses to send when no country is set. downloadFileBody is the only
 * blocking call.
 */
package app.network;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calendar.CalendarConfig;
import app.calendar.ServerUrls;
import app.calendar2.HolidayCalendar;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.media.NetworkHelper;

import com.zalrolix.calendar.utilities.networking.ICALIxriTraService;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiClient {
    public static ApiClient instance;

    /**
     * Lazily creates the shared instance. The field is public and can be assigned directly; this
     * method fills it only when it is null.
     */
    public static synchronized ApiClient getsInstance() {
        ApiClient apiClient;
        synchronized (ApiClient.class) {
            if (instance == null) {
                instance = new ApiClient();
            }
            apiClient = instance;
        }
        return apiClient;
    }

    public static HashMap<String, String> getMethodNameQueryMap(String fullUrl) {
        if (TextUtils.isEmpty(fullUrl)) {
            // A null or empty URL yields a null map, which postJsonRequest passes to the service
            // unchanged.
            return null;
        }
        return apiclient.ApiClient.getQueryMap(fullUrl);
    }

    /**
     * Subclasses implement only onSuccess and onError; the Retrofit entry points are final, so
     * replies reach subclasses only through these two methods.
     */
    public abstract static class JsonResponseCallback implements Callback<JSONObject> {
        public abstract void onError(JSONObject jSONObject);

        public abstract void onSuccess(JSONObject jSONObject);

        @Override
        public final void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
            if (response.isSuccessful()) {
                // The try also covers onSuccess, so an exception thrown inside it leads to a
                // second call, to onError, on the same callback.
                try {
                    JSONObject json = response.body();
                    if (json == null) {
                        onError(NetworkHelper.handleJsonException());
                        return;
                    }
                    int errorCode = NetworkHelper.defaultFlag;
                    // A missing "result" counts as false, so a reply such as {"error":3} goes on
                    // to the expiry check.
                    if (json.optBoolean("result")) {
                        onSuccess(json);
                        return;
                    }
                    // Error 3 signals an expired session key
                    if (json.optInt("error") == 3) {
                        // Listeners registered with LocalBroadcastManager for this action learn
                        // that the session expired; onError still runs afterwards with the same
                        // JSON.
                        Intent intent = new Intent("action.session.key.expired");
                        if (!json.isNull("email")) {
                            intent.putExtra("email", json.optString("email"));
                        }
                        LocalBroadcastManager.getInstance(AppState.getApplication()).sendBroadcast(intent);
                    }
                    onError(json);
                } catch (Exception e) {
                    onError(NetworkHelper.handleJsonException());
                }
            } else {
                onError(NetworkHelper.handleJsonException());
            }
        }

        @Override
        public final void onFailure(Call<JSONObject> call, Throwable t) {
            // Transport and conversion failures reach onError with the same kind of object as an
            // unreadable reply.
            onError(NetworkHelper.handleJsonException());
        }
    }

    public static void postJsonRequest(HashMap<String, String> fullUrlMap, HashMap<String, String> params, JsonResponseCallback retrofitCallback) {
        // Without a country nothing is sent, and the callback fails immediately on the calling
        // thread.
        if (TextUtils.isEmpty(LocaleHelper.getCountry())) {
            retrofitCallback.onError(NetworkHelper.handleJsonException());
            return;
        }
        try {
            Call<JSONObject> call = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, ICALIxriTraService.class).postRequest(fullUrlMap, params);
            // If the service returns no Call, nothing is enqueued and the callback is not invoked.
            if (call != null) {
                call.enqueue(retrofitCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building the call are reported to onError synchronously on the caller's
            // thread.
            retrofitCallback.onError(NetworkHelper.handleJsonException());
        }
    }

    /**
     * Mutates the given map. It adds _sessionKey only when one is stored, and it adds first_launch
     * as "1" when the application's initialized flag is true and "0" otherwise.
     */
    public static void addSessionKeyIfHave(HashMap<String, String> params) {
        if (!TextUtils.isEmpty(AppState.getSessionKey())) {
            params.put("_sessionKey", AppState.getSessionKey());
        }
        params.put("first_launch", AppState.getApplication().initialized ? "1" : "0");
    }

    public static void requestSpiInstruction(String templateId, String startMonth, int months, HolidayCalendar holidayCalendar, JsonResponseCallback callback) {
        HashMap<String, String> fullUrlMap = getMethodNameQueryMap(ServerUrls.urlGetSpiInstruction());
        HashMap<String, String> params = new HashMap<>();
        addSessionKeyIfHave(params);
        if (!TextUtils.isEmpty(templateId)) {
            params.put("templateID", templateId);
        }
        params.put("product", CalendarConfig.getCalendarProductName());
        // The custom parameter carries this object as JSON text. For example, months 3 with a null
        // holidayCalendar gives use_default_holiday 1 and no enabled_holidays key.
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("startMonth", startMonth);
            paramJson.put("months", months);
            paramJson.put("use_default_holiday", holidayCalendar == null ? 1 : 0);
            if (holidayCalendar != null) {
                paramJson.put("enabled_holidays", holidayCalendar.toJson());
            }
            paramJson.put("custom_events_key", HolidayCalendar.customEventsTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("custom", paramJson + "");
        postJsonRequest(fullUrlMap, params, callback);
    }

    public static void reportScreenEnter(String screenId, JsonResponseCallback callback) {
        HashMap<String, String> urlMap = getMethodNameQueryMap(ServerUrls.urlMarketCollect());
        HashMap<String, String> params = new HashMap<>();
        addSessionKeyIfHave(params);
        params.put("event", "enter_screen");
        if (!TextUtils.isEmpty(screenId)) {
            params.put("screen_id", screenId);
        }
        postJsonRequest(urlMap, params, callback);
    }

    /**
     * Blocks the calling thread until the response arrives and returns null on a non-2xx status or
     * on any exception. The caller owns the returned body and must close it.
     */
    public static ResponseBody downloadFileBody(String url) {
        try {
            Call<ResponseBody> call = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, ICALIxriTraService.class).downloadFile(url);
            Response<ResponseBody> response = call.execute();
            if (response != null && response.isSuccessful()) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
