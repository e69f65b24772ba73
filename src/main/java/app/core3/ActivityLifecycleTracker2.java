/*
 * Tracks activity lifecycle events to keep AppState's current activity and name up to date and to
 * detect when the whole app enters or leaves the foreground. A counter of started activities rises
 * on each start and falls on each stop. Its 0→1 and 1→0 transitions notify
 * AppState.foregroundListeners. Going to background also schedules a Glide memory clear after 5
 * seconds, and a start before then cancels it. The name of the last paused activity keeps a
 * created or started activity with the same simple name from overwriting the recorded name.
 */
package app.core3;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import app.log.Logger;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityLifecycleTracker2 implements Application.ActivityLifecycleCallbacks {
    /**
     * A single instance is reused so removeCallbacks can cancel exactly the pending post.
     */
    public ClearGlideTask clearGlideTask = new ClearGlideTask();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this tracker.
     */
    public Handler handler = new Handler();
    public String pausedActivityName;
    /**
     * Counts started but not yet stopped activities; zero means the app is in the background.
     */
    public int startedCount = 0;

    // Frees Glide's memory cache once the app has stayed in the background.
    public static final class ClearGlideTask implements Runnable {
        @Override
        public final void run() {
            Glide.get(AppState.getApplication()).clearMemory();
            Logger.d("Glide", "clearMemory");
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String simpleName = activity.getClass().getSimpleName();
        // Skips the update when the new activity has the same simple name as the one last paused.
        if (!simpleName.equals(this.pausedActivityName)) {
            AppState.thisActivityName = simpleName;
            AppState.thisActivity = activity;
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.pausedActivityName = activity.getClass().getSimpleName();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Resume always records the activity, regardless of its name.
        AppState.thisActivity = activity;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        int count = this.startedCount + 1;
        this.startedCount = count;
        // Only the first start after all activities stopped counts as returning to the foreground.
        if (count == 1) {
            ArrayList arrayList = AppState.foregroundListeners;
            if (!arrayList.isEmpty()) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((AppState.ForegroundListener) it.next()).onForeground();
                }
            }
            // Returning within 5 seconds cancels the pending Glide clear.
            this.handler.removeCallbacks(this.clearGlideTask);
        }
        String simpleName = activity.getClass().getSimpleName();
        if (!simpleName.equals(this.pausedActivityName)) {
            AppState.thisActivityName = simpleName;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int count = this.startedCount - 1;
        this.startedCount = count;
        // With two started activities, the first stop leaves 1 and does nothing; the second
        // reaches 0 and signals background.
        if (count == 0) {
            ArrayList arrayList = AppState.foregroundListeners;
            if (!arrayList.isEmpty()) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((AppState.ForegroundListener) it.next()).onBackground();
                }
            }
            // The clear runs 5000 ms later unless a start cancels it.
            this.handler.postDelayed(this.clearGlideTask, 5000L);
        }
    }
}
