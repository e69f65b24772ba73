/*
 * Application-wide helpers: a lazily cached version name read from the package manager, and a
 * failure JSON object for a request that went wrong. The failure object distinguishes a missing
 * network from a server error and puts the same localized text under both message and reason, with
 * result false.
 */
package app.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fpuk.R;

import app.core3.AppState;

import org.json.JSONObject;

public final class AppInfo {

    public static String sVersion;
    
    public static String getVersionName() {
        if (sVersion == null) {
            // The fallback is stored before the lookup, so if the lookup throws, the fallback
            // stays cached and is never retried.
            sVersion = "0.1.0";
            try {
                Context ctx = AppState.getApplication();
                PackageManager pm = ctx.getPackageManager();
                PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 16384);
                // If versionName is null, sVersion becomes null again and the next call repeats
                // the lookup.
                sVersion = info.versionName;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sVersion;
    }
    
    public static JSONObject handleJsonException() {
        JSONObject jsobj = new JSONObject();
        try {
            Context context = AppState.getApplication();
            JSONObject result;

            if (!WebUtils.isNetworkAvailable(AppState.getApplication())) {
                // No network
                result = new JSONObject();
                result.put("result", false);
                result.put("network_error", true);
                String message = context.getResources().getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                result.put("message", message);
                result.put("reason", message);
            }
            else {
                // Server error
                result = new JSONObject();
                result.put("result", false);
                result.put("frserver_error", true);
                String message = context.getResources().getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
                result.put("message", message);
                result.put("reason", message);
            }
            jsobj = result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // On any exception before the assignment above, the empty object created first is
        // returned.
        return jsobj;
    }

}
