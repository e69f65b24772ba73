/*
 * Receives the outcome of an OkHttp call to the event endpoint. Transport failures and
 * unsuccessful status codes are reported through the supplied logger's logError. A successful
 * response writes only an info entry to the Android log under the AttentiveConfig tag.
 */
package app.attentive;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import form.device.AddressViewStyleable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class AttentiveEventCallback implements Callback {
    public final AddressViewStyleable logger;

    public AttentiveEventCallback(AddressViewStyleable logger) {
        this.logger = logger;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        logger.logError(String.format("Error when calling the event endpoint: '%s'", e.getMessage()));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // Closing first releases the body, and code and message stay readable afterwards;
        // isSuccessful is true only for codes 200 through 299.
        response.close();
        if (!response.isSuccessful()) {
            logger.logError(String.format("Invalid response code when calling the event endpoint: '%d', message: '%s'", response.code(), response.message()));
            return;
        }

        Log.i("AttentiveConfig", "Successfully sent the user identifiers");
    }
}
