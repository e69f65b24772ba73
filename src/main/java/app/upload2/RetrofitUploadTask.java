/*
 * Sends a multipart upload through the Retrofit service. Form fields become text parts and
 * existing files become file parts, and the call is enqueued so its outcome reaches the given
 * ApiCallback. It is posted to the main thread when the background executor rejects an upload, and
 * run there after the connection-based upload does not return result true.
 */
package app.upload2;

import com.zalrolix.retrofit.IMDJallaTorService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import apiclient.ApiClient;

import app.log.Logger;

import retrofit2.Call;

public final class RetrofitUploadTask implements Runnable {
    public final SyleNiaApi api;
    public final SyleNiaApi.ApiCallback callback;

    public final HashMap queryParams;

    public final HashMap formParams;

    public final HashMap fileParams;

    public RetrofitUploadTask(SyleNiaApi api, HashMap queryParams, HashMap formParams, HashMap fileParams, SyleNiaApi.ApiCallback callback) {
        this.api = api;
        this.queryParams = queryParams;
        this.formParams = formParams;
        this.fileParams = fileParams;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger.e("ExampleShopHolidayAPI", "urlconnection upload failed, retry upload using Retrofit");
        HashMap textParts = SyleNiaApi.toTextParts(api, formParams);
        ArrayList fileParts = SyleNiaApi.toFileParts(api, fileParams);
        try {
            Call<JSONObject> call = ApiClient.getService(ApiClient.ServerType.OldAPI_SyleNia, IMDJallaTorService.class).postRequestUpload(queryParams, textParts, fileParts);
            if (call != null) {
                call.enqueue(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
