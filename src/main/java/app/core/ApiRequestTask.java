/*
 * Runs one multipart API call and hands the outcome to the callback on the main thread. An
 * exception, an empty body or unparsable JSON are each replaced by the object from
 * DynamicLayoutConsumer.handleJsonException, so the callback gets that object rather than nothing.
 * A true "result" flag on the final object picks onSuccess; anything else picks onError.
 */
package app.core;

import android.text.TextUtils;

import account.ApiUrls;
import app.analytics4.DynamicLayoutConsumer;
import com.alnoro.jallator.PurpleRainApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task adds the sessionKey to the parameters, builds the URL, calls the API,
 * parses the result into a JSONObject, and schedules calling the callback listener
 * on the MAIN/UI thread.
 */
public final class ApiRequestTask implements Runnable {
    public final HashMap headers;
    public final HashMap params;
    public final HashMap files;
    public final ApiClient.ApiCallback callback;

    public ApiRequestTask(HashMap headers, HashMap params,
                          HashMap files, ApiClient.ApiCallback callback) {
        this.headers = headers;
        this.params = params;
        this.files = files;
        this.callback = callback;
    }

    @Override
    public final void run() {
        JSONObject iResult = null;
        // The endpoint comes from the headers map, not from params.
        String url = ApiUrls.urlMethod(headers);

        try {
            MultipartUploader m = new MultipartUploader(url);
            // Runs before the copy loop so a present session key is sent as a text part; it adds
            // to the caller's own params map.
            ApiClient.addSessionKeyIfHave(params);
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> n : (Set<Map.Entry<String, String>>) params.entrySet()) {
                    // Entries with an empty key or value are dropped rather than sent as empty
                    // parts.
                    if (!TextUtils.isEmpty(n.getKey()) && !TextUtils.isEmpty(n.getValue())) {
                        m.addTextPart(n.getKey(), n.getValue());
                    }
                }
            }
            if (files != null && !files.isEmpty()) {
                Iterator<Map.Entry<String, String>> iter =
                        files.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    // File entries with a null value are skipped; the others are added in map
                    // iteration order.
                    if (entry.getValue() != null) {
                        m.addFilePart(entry.getKey(), entry.getValue());
                    }
                }

            }

            String response = m.finishUpload();
            if (TextUtils.isEmpty(response) == true) {
                iResult = DynamicLayoutConsumer.handleJsonException();
            } else {
                try {
                    iResult = new JSONObject(response);
                } catch (JSONException je) {
                    je.printStackTrace();
                    iResult = DynamicLayoutConsumer.handleJsonException();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            iResult = DynamicLayoutConsumer.handleJsonException();
        }

        // make sure we send a callback on the main thread
        final JSONObject finalResponse = iResult;
        PurpleRainApp.getLastInstance().postMain(new Runnable() {
            @Override
            public void run() {
                // Only a true "result" field counts as success; a missing field or a null response
                // goes to onError.
                if (finalResponse != null && finalResponse.optBoolean("result")) {
                    callback.onSuccess(finalResponse);
                } else {
                    callback.onError(finalResponse);
                }
            }
        });
    }
}
