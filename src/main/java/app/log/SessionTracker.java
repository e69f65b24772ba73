/*
 * Tracks app foreground and background transitions through activity lifecycle callbacks by
 * counting started activities. The first start sends App.Foregrounded, and a change of activity
 * name records the previous and current names in AnalyticsEvents. When the count falls back to
 * zero, the time since BaseApplication.launchTimeMillis goes out as App.Backgrounded, and for the
 * JallaTor product also as app_background. lastActivityName is written on pause and read on the
 * next start, so it names the activity paused before the new one started.
 */
package app.log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.core3.AppState;
import app.product.ProductType;
import app.toggle.EventTracker;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts minus stops across all activities; 0 means none is started.
     */
    public int startedActivityCount = 0;
    public String lastActivityName;
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public final void onActivityStarted(Activity activity) {
        this.startedActivityCount++;
        // Example: A starts (1, foreground event), B starts (2), A stops (1): no event, since the
        // app never left the foreground.
        if (this.startedActivityCount == 1) {
            AnalyticsEvents.sendAmplitudeEvent("App.Foregrounded");
        }
        String currentActivityName = activity.getClass().getSimpleName();
        // Comparing with the last paused activity keeps a restart of that same activity from
        // overwriting the recorded names.
        if (!currentActivityName.equals(lastActivityName)) {
            AnalyticsEvents.lastActivityName = lastActivityName;
            AnalyticsEvents.thisActivityName = currentActivityName;
        }
    }
    @Override
    public final void onActivityResumed(Activity activity) {
    }
    @Override
    public final void onActivityPaused(Activity activity) {
        this.lastActivityName = activity.getClass().getSimpleName();
    }
    @Override
    public final void onActivityStopped(Activity activity) {
        this.startedActivityCount--;
        // no started activity left: the app went to the background
        if (this.startedActivityCount == 0) {
            // Measured from BaseApplication.launchTimeMillis, and 0 when AppState has no
            // application.
            long sessionTime = (AppState.getApplication() != null) ? System.currentTimeMillis() - BaseApplication.launchTimeMillis : 0;
            // Example: backgrounding 3200 ms after launch gives a micro session; 5000 ms or more
            // does not.
            boolean isMicroSession = sessionTime < 5000;
            // App.Backgrounded is sent only while launchOptionsLogged is false. Setting it here skips
            // later backgrounds unless the flag is reset.
            if (!AnalyticsEvents.launchOptionsLogged) {
                AnalyticsEvents.launchOptionsLogged = true;
                JSONObject object = new JSONObject();
                try {
                    if (AnalyticsEvents.launchOptions != null) {
                        // Copying through toString keeps the session keys out of the launchOptions
                        // object itself.
                        object = new JSONObject(AnalyticsEvents.launchOptions.toString());
                    }
                    object.put("isMicroSession", isMicroSession);
                    object.put("sessionTime", sessionTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsEvents.sendAmplitudeEvent("App.Backgrounded", object);
            }
            if (ProductType.JallaTor == AppState.getAppName()) {
                HashMap<String, Object> extraParam = new HashMap<>();
                // This event sends the flag as 1 or 0 instead of a boolean.
                extraParam.put("isMicroSession", isMicroSession ? 1 : 0);
                extraParam.put("sessionTime", sessionTime);
                EventTracker.getInstance().trackEventWithMap("app_background", extraParam, new BackgroundEventCallback());
            }
        }
    }
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
