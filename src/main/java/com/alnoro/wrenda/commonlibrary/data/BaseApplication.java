/*
 * Base application that records the launch time and a random session id, queues the root check on
 * the main thread, and tracks whether the process is in the foreground through
 * ProcessLifecycleOwner. That foreground flag drives startOrPendIntent: while the process is
 * stopped the intent is stored, and onStart later launches it from the stored activity. Work can
 * be posted to the main looper or to two HandlerThreads, one urgent and one background, each
 * created on its first post. Every post swallows exceptions, and subclasses supply the
 * onResumeSetup and onTeardown hooks.
 */
package com.alnoro.wrenda.commonlibrary.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import java.util.Timer;
import java.util.UUID;

import app.core3.AppState;
import app.core3.BackgroundTimerTask;

import app.log.Logger;

import app.display.RootCheckUtil;
import app.ui.MultiplexCallback;

import app.security.prefs.SecurePreferences;

public abstract class BaseApplication extends MultiDexApplication implements DefaultLifecycleObserver {
    /**
     * A new random UUID is set in each onCreate, so it stays the same for the life of the process
     * and is null before that.
     */
    public static String sessionId;

    /**
     * This class only reads it, in the log lines of onStart and onStop.
     */
    public static boolean wasInBackground = true;
    public static boolean appVisible = true;
    public BackgroundTimerTask backgroundTimerTask;
    public HandlerThread backgroundThread;


    // Background handler, created lazily on the first background post
    public Handler backgroundHandler;
    /**
     * Bound to the main looper when the object is built, so postMain and postMainDelayed work from
     * any thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public HandlerThread urgentThread;
    // Urgent handler, created lazily on the first urgent post
    public Handler urgentHandler;
    public boolean initialized = false;

    /**
     * Set true in onStart and false in onStop of the process lifecycle, and false until the first
     * onStart.
     */
    public static boolean isForeground;
    /**
     * Only the latest deferred launch is kept, because a second call while in the background
     * replaces the first; the activity stays referenced until onStart clears it.
     */
    public static Intent pendingIntent;
    public static Activity pendingActivity;

    public abstract void onResumeSetup();

    public abstract void onTeardown();

    public static long launchTimeMillis;
    public Timer backgroundTimer;

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Starts the activity at once when the process is in the foreground; otherwise it stores both
     * so onStart can launch them on return.
     */
    public static void startOrPendIntent(Activity activity, Intent intent) {
        if (isForeground) {
            activity.startActivity(intent);
        } else {
            pendingIntent = intent;
            pendingActivity = activity;
        }
    }

    public static void trackingTimeStampFromLaunch(int stepAmount) {

    }

    // Hook for subclasses; does nothing by default
    public void prepare() {
    }

    /**
     * Always returns null in this class.
     */
    public synchronized SecurePreferences findItem(String path) {
        return null;
    }

    /**
     * Divides each pixel count by that axis's physical dpi to get inches, then takes the diagonal;
     * e.g. 1080x1920 px at 480 dpi on both axes gives 2.25 and 4.0 inches, so about 4.59. Returns
     * 0 if reading the metrics throws.
     */
    public double getScreenDiagonal() {

        double screenInches = 0;
        try {
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            // xdpi is a float, so the division is not truncated to whole inches.
            float widthDpi = displayMetrics.widthPixels  / displayMetrics.xdpi;//screen width
            float heightDpi = displayMetrics.heightPixels/ displayMetrics.ydpi;//screen height
            screenInches = Math.sqrt(Math.pow(widthDpi, 2) + Math.pow(heightDpi, 2));//diagonal screen size
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        return screenInches;
    }

    public final void postUrgent(final Runnable r) {

        // If creating the thread fails, urgentHandler stays null and the post below throws a
        // NullPointerException, which is caught, so the runnable is dropped.
        if (urgentHandler == null) {
            try {
                urgentThread = new HandlerThread("FP-background_Urgent", android.os.Process.THREAD_PRIORITY_DEFAULT);
                urgentThread.start();
                urgentHandler = new Handler(urgentThread.getLooper());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        try {
            urgentHandler.post(r);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public final void postBackground(final Runnable r) {
        if (backgroundHandler == null) {
            try {
                // The value 1 is used as the thread priority; THREAD_PRIORITY_DEFAULT is 0, so
                // this thread runs slightly below the urgent one.
                backgroundThread = new HandlerThread("FP-background", 1);
                backgroundThread.start();
                backgroundHandler = new Handler(backgroundThread.getLooper());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        try {
            backgroundHandler.post(r);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Post on main thread without delay
     */
    public final void postMain(final Runnable r) {
        try {
            // mainHandler is set when the object is built, so this check only matters if it is
            // cleared later.
            if (mainHandler != null) {
                mainHandler.post(r);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public final void postMainDelayed(final Runnable r, final long milli) {
        try {
            if (mainHandler != null) {
                // The delay is in milliseconds from now.
                mainHandler.postDelayed(r, milli);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    // OS callback when app first launched.
    @Override
    public void onCreate() {
        super.onCreate();
        // Recorded first, so the launch time comes before any other setup.
        launchTimeMillis = System.currentTimeMillis();
        sessionId = UUID.randomUUID().toString();

        // The root check runs off the main thread; its RootKiller ends the process on a rooted
        // device and takes a MultiplexCallback as the check's callback. It starts once the app's
        // onCreate is done, as it reads the application from AppState, which the app sets there.
        postMain(() -> RootCheckUtil.isRoot(new MultiplexCallback(0)));
        // Observing the process lifecycle makes onStart and onStop follow the app as a whole
        // coming to and leaving the foreground, not one activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public final void onStart(@NonNull LifecycleOwner owner) {
        isForeground = true;
        // Both must be set; the intent is launched from the stored activity and then both are
        // cleared, so it runs only once.
        if (pendingIntent != null && pendingActivity != null) {
            pendingActivity.startActivity(pendingIntent);
            pendingIntent = null;
            pendingActivity = null;
        }
        // This is logged after the clearing, so after a launch the pending values show as null.
        Logger.d("wasInBackground", "   onStart " + wasInBackground + " pending intent = "+pendingIntent+" pendingIntentSourceActivity = "+pendingActivity);
    }


    @Override
    public final void onStop(@NonNull LifecycleOwner owner) {
        isForeground = false;
        Logger.d("wasInBackground", "   onStop " + wasInBackground);

    }
}
