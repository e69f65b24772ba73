/*
 * Performs the first upload attempt off the main thread. It writes the form fields and existing
 * files to a multipart request at the URL built from the query parameters, then parses the
 * response text as JSON. The outcome is handed back on the main thread: a response with result
 * true goes straight to the callback's onSuccess, and anything else starts a RetrofitUploadTask
 * with the same inputs.
 */
package app.upload2;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import apiclient.MultipartUploader;

import app.analytics4.DynamicLayoutConsumer;
import app.core3.AppState;
import app.holiday.network.UrlBuilder;

public final class UrlUploadTask implements Runnable {
    public final SyleNiaApi api;
    public final SyleNiaApi.ApiCallback callback;

    public final HashMap queryParams;

    public final HashMap formParams;

    public final HashMap fileParams;

    public UrlUploadTask(SyleNiaApi api, HashMap queryParams, HashMap formParams, HashMap fileParams, SyleNiaApi.ApiCallback callback) {
        this.api = api;
        this.queryParams = queryParams;
        this.formParams = formParams;
        this.fileParams = fileParams;
        this.callback = callback;
    }

    @Override
    public void run() {
        final String url = UrlBuilder.urlMethod(queryParams);
        JSONObject jsonObject = null;
        try {
            MultipartUploader uploader = new MultipartUploader (url);
            // Adds the session key again; this overwrites any entry upload already put.
            SyleNiaApi.addSessionKeyIfHave(formParams);
            if(formParams != null && !formParams.isEmpty()) {
                for (Map.Entry<String,String> entry : (Set<Map.Entry<String,String>>) formParams.entrySet()) {
                    // Entries with a null or empty key or value are skipped, matching the text
                    // parts the Retrofit path builds.
                    if(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    uploader.writeField(entry.getKey(), entry.getValue());
                }
            }
            if(fileParams != null && !fileParams.isEmpty()) {
                for (Map.Entry<String,File> entry : (Set<Map.Entry<String,File>>) fileParams.entrySet()) {
                    // Files that are null or absent on disk are skipped instead of failing the
                    // upload.
                    if(entry.getValue() == null || !entry.getValue().exists()) {
                        continue;
                    }

                    final String key = entry.getKey();
                    uploader.writeFile(entry.getValue(), key);
                }
            }

            final String result = uploader.finish();
            // An empty response, unparsable JSON or any exception during the request all fall back
            // to the object from DynamicLayoutConsumer.handleJsonException.
            if (TextUtils.isEmpty(result)) {
                jsonObject = DynamicLayoutConsumer.handleJsonException();
            } else {
                try {
                    jsonObject = new JSONObject (result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = DynamicLayoutConsumer.handleJsonException();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = DynamicLayoutConsumer.handleJsonException();
        }

        final JSONObject finalJsonObject = jsonObject;
        new Handler (AppState.getApplication().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Anything but result true, including a server-reported error, is retried through
                // Retrofit. The retry runs directly here on the main thread and only enqueues its
                // call. This task never calls onError itself, so errors are reported only through
                // the retry's callback.
                if (finalJsonObject == null || !finalJsonObject.optBoolean("result")) {
                    new RetrofitUploadTask(api, queryParams, formParams, fileParams, callback).run();
                } else {
                    callback.onSuccess(finalJsonObject);
                }
            }
        });
    }
}
