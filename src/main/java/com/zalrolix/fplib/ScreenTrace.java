package com.zalrolix.fplib;

import android.os.SystemClock;

import java.util.HashMap;

import app.log.Logger;

/**
 * Times one lifecycle step of a screen: stop logs how long it took since start.
 */
public final class ScreenTrace {

    private static final String TAG = "ScreenTrace";

    private final String screenName;
    private final HashMap<String, Long> startTimes = new HashMap<>();

    public ScreenTrace(Object screen) {
        screenName = screen.getClass().getSimpleName();
    }

    public void start(String step) {
        startTimes.put(step, SystemClock.elapsedRealtime());
    }

    /**
     * Without a matching start nothing is logged.
     */
    public void stop(String step) {
        Long startTime = startTimes.remove(step);
        if (startTime != null) {
            Logger.d(TAG, screenName + " " + step + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        }
    }
}
