/*
 * Runs checkout uploads. upload builds query parameters from the checkout URL, adds the session
 * key to the form fields, and hands the work to a background task that posts through a multipart
 * connection and falls back to Retrofit. ApiCallback turns any Retrofit outcome into either
 * onSuccess, for a body with result true, or onError. handleJsonException builds the error object
 * used when no usable body exists. The text and file part builders are shared with the Retrofit
 * task.
 */
package app.upload2;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrolix.fpuk.R;
import com.zalrolix.repository.AccountRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.context.StringResources;
import app.core3.AppState;
import app.holiday.network.UrlBuilder;
import app.log.BackgroundExecutor;

import apiclient.ApiClient;

import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SyleNiaApi {
    public static SyleNiaApi instance = new SyleNiaApi();
    /**
     * Subclasses implement only onSuccess and onError; both Retrofit methods are final.
     */
    public abstract static class ApiCallback implements Callback<JSONObject> {
        @Override
        public final void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
            // A non-2xx status, a null body or an exception while handling the body all lead to
            // onError with a synthesized error object.
            if(response.isSuccessful()) {
                try {
                    JSONObject result = response.body();
                    if(result == null) {
                        onError(handleJsonException());
                    } else if(result.optBoolean("result")) {
                        try {
                            onSuccess(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Error code 3 broadcasts a session-expired intent inside the app,
                        // carrying the email when the body has a non-null one, before onError gets
                        // the server's own object.
                        if(result.optInt("error") == 3) {
                            Intent intent = new Intent("action.session.key.expired");
                            if(!result.isNull("email")) {
                                intent.putExtra("email", result.optString("email"));
                            }
                            LocalBroadcastManager.getInstance(AppState.getApplication()).sendBroadcast(intent);
                        }
                        onError(result);
                    }
                } catch (Exception e) {
                    onError(handleJsonException());
                }
            } else {
                onError(handleJsonException());
            }
        }

        @Override
        public final void onFailure(Call<JSONObject> call, Throwable t) {
            onError(handleJsonException());
        }

        public abstract void onSuccess(JSONObject jsonObject);

        public abstract void onError(JSONObject jsonObject);
    }


    public static SyleNiaApi getInstance() {
        return instance;
    }

    /**
     * Returns null for a null or empty URL; otherwise returns the URL's query parameters as parsed
     * by ApiClient.
     */
    public static HashMap<String, String> getMethodNameQueryMap(String url) {
        if(TextUtils.isEmpty(url)) {
            return null;
        }

        return ApiClient.getQueryMap(url);
    }

    /**
     * Builds a text/plain body for each form entry, skipping entries whose key or value is null or
     * empty. Returns an empty map, never null, when nothing is left; the api argument is not read.
     */
    public static HashMap toTextParts(SyleNiaApi api, HashMap formParams) {
        HashMap<String, RequestBody> textParts = new HashMap<>();
        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String,String> entry : (Set<Map.Entry<String,String>>) formParams.entrySet()) {
                if(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }

                final String key = entry.getKey();
                final String value = entry.getValue();
                final RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), value);
                textParts.put(key, requestBody);
            }
        }
        return textParts;
    }

    /**
     * Each existing file becomes a form-data part named by its key and carrying the file's own
     * name. Null or missing files are skipped, so the list may be empty.
     */
    public static ArrayList toFileParts(SyleNiaApi api, HashMap fileParams) {
        ArrayList<MultipartBody.Part> fileParts = new ArrayList<>();
        if (fileParams != null && !fileParams.isEmpty()) {
            for (Map.Entry<String,File> entry : (Set<Map.Entry<String,File>>)fileParams.entrySet()) {
                if(entry.getValue() == null || !entry.getValue().exists()) {
                    continue;
                }
                final File file = entry.getValue();
                final MultipartBody.Part part = MultipartBody.Part.createFormData(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                fileParts.add(part);
            }
        }

        return fileParts;
    }

    /**
     * Writes the current session key under "_sessionKey" when it is non-empty; calling this twice
     * leaves a single entry, because the key is overwritten.
     */
    public static void addSessionKeyIfHave(HashMap<String, String> params) {
        if(!TextUtils.isEmpty(AccountRepository.getInstance().getSessionKey())) {
            if(params == null) {
                params = new HashMap<>();
            }
            params.put("_sessionKey", AccountRepository.getInstance().getSessionKey());
        }
    }

    /**
     * Returns an object with result false, with message and reason set to the same localized text.
     * It has a network_error flag when no network is available and frserver_error otherwise. If
     * building it throws, an empty object is returned, whose optBoolean("result") is still false.
     */
    public static JSONObject handleJsonException() {
        JSONObject jsonObject = new JSONObject ();
        try {
            JSONObject errorObject;
            if(!WebUtils.isNetworkAvailable(AppState.getApplication())) {
                errorObject = new JSONObject();
                errorObject.put("result", false);
                errorObject.put("network_error", true);
                String message = StringResources.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                errorObject.put("message", message);
                errorObject.put("reason", message);
            } else {
                errorObject = new JSONObject();
                errorObject.put("result", false);
                errorObject.put("frserver_error", true);
                String message = StringResources.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
                errorObject.put("message", message);
                errorObject.put("reason", message);
            }
            jsonObject = errorObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Always targets the checkout URL; queryParams is null when that URL is empty, and fileParams
     * reach the tasks as given.
     */
    public final void upload(HashMap<String,String> formParams, HashMap<String,File> fileParams, final ApiCallback callback) {
        final String url = UrlBuilder.urlCheckout();
        final HashMap<String, String> queryParams = getMethodNameQueryMap(url);
        // When a session key exists, a null form map is replaced by an empty one, so the key is
        // added to the map the upload tasks receive.
        if(formParams == null && !TextUtils.isEmpty(AccountRepository.getInstance().getSessionKey())) {
            formParams = new HashMap<>();
        }
        SyleNiaApi.addSessionKeyIfHave(formParams);
        try {
            BackgroundExecutor.execute(new UrlUploadTask(this, queryParams, formParams, fileParams, callback));
        } catch (RejectedExecutionException e) {
            // The executor rejected the task; upload through Retrofit from the main thread instead.
            new Handler(AppState.getApplication().getMainLooper()).post(new RetrofitUploadTask(this, queryParams, formParams, fileParams, callback));
        }
    }

}
