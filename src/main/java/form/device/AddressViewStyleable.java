package form.device;

import android.util.Log;

/** The Attentive SDK's logger: errors go to logcat under the "Attentive" tag. */
public final class AddressViewStyleable {

    public void logError(String message) {
        Log.e("Attentive", message);
    }
}
