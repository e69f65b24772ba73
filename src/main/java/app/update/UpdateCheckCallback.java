/*
 * Acts on the server's answer to an update check by starting a Play update flow for the
 * AppUpdateInfo it was built with. upgrade_dialog 2 starts an immediate flow. upgrade_dialog 1
 * starts a flexible flow only when the stored expiration time is at or before the server's ts. Any
 * other value, a missing key or a failed call does nothing.
 */
package app.update;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;

import apiclient.ApiObserver;
import app.core3.AppPreferences;

import org.json.JSONObject;

public final class UpdateCheckCallback extends ApiObserver {
    public final AppUpdateInfo updateInfo;
    public final Activity activity;

    public UpdateCheckCallback(AppUpdateInfo appUpdateInfo, Activity activity) {
        this.updateInfo = appUpdateInfo;
        this.activity = activity;
    }

    @Override
    public final void onFailure(String str) {
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONObject object = (JSONObject) obj;
        // isNull is true for a missing key and for a JSON null, so either one skips the whole
        // check.
        if (!object.isNull("upgrade_dialog")) {
            int upgradeDialog = object.optInt("upgrade_dialog");
            Log.i("AppUpdateHelper", "upgrade_dialog\u3000" + upgradeDialog);
            if (upgradeDialog == 2) {
                // Immediate update flow, answered with request code 99
                try {
                    // Request code 99 is the code that onUpdateStatusResult matches for this flow.
                    AppUpdateHelper.manager.startUpdateFlowForResult(this.updateInfo, 1, this.activity, 99);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (upgradeDialog == 1
                    && (AppUpdateHelper.expirationTime = AppPreferences.instance().storage.getLong("appUpdateExpirationTime", 0L)) <= object.optLong("ts")) {
                // Flexible update flow; the next prompt is due after the server's interval
                long ts = object.optLong("ts");
                // The condition above already loaded the stored time into expirationTime, and this
                // line replaces it. Example: ts 1000 with upgrade_interval_minute 30 gives 1000 +
                // 1800 = 2800.
                AppUpdateHelper.expirationTime = object.optInt("upgrade_interval_minute") * 60L + ts;
                try {
                    // If this flow returns result 0 for request 100, onUpdateStatusResult saves
                    // the new expirationTime.
                    AppUpdateHelper.manager.startUpdateFlowForResult(this.updateInfo, 0, this.activity, 100);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
