package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links outside the app.
 */
public final class BrowserUtils {

    /**
     * Hands the url to the device's browser (or the app that owns the link). With no app to take
     * it, nothing opens and the failure is logged.
     */
    public static void openOutBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }
}
