/*
 * The constructor chooses one of two roles. The no-arg form makes a LogSink that forwards
 * java.util.logging levels to Android Log under a fixed tag kept in holder. The int form makes an
 * authorizer that admits one auth handler at a time through an AtomicReference kept in holder.
 */
package app.login;

import android.app.Activity;
import android.util.Log;

import app.garlevel.DriveHelper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import logging.LogSink;

import twitter.TwitterSdk;

import twitterauth.TwitterAuthHandler;

public final class TwitterAuthorizer implements LogSink {

    // either the log tag or the AtomicReference holding the running auth handler
    public Object holder;

    /**
     * An object built here may only log; authorize would throw ClassCastException on the String
     * holder.
     */
    public TwitterAuthorizer() {
        this.holder = "EventBus";
    }

    public static int toAndroidPriority(Level level) {
        int intValue = level.intValue();
        // Example: WARNING (900) is not below 800 or 900 but is below 1000, giving 5 (Log.WARN).
        // FINE (500) gives 3, and SEVERE (1000) gives 6.
        return intValue < 800 ? intValue < 500 ? 2 : 3 : intValue < 900 ? 4 : intValue < 1000 ? 5 : 6;
    }

    @Override
    public final void log(Level level, String message, Throwable throwable) {
        if (level != Level.OFF) {
            // Log.getStackTraceString returns an empty string for a null throwable, leaving the
            // message followed by a newline.
            Log.println(toAndroidPriority(level), (String) this.holder, new StringBuilder().append(message).append("\n").append(Log.getStackTraceString(throwable)).toString());
        }
    }

    @Override
    public final void log(Level level, String message) {
        if (level != Level.OFF) {
            Log.println(toAndroidPriority(level), (String) this.holder, message);
        }
    }

    public final boolean authorize(Activity activity, TwitterAuthHandler authHandler) {
        boolean updated = true;
        if (((AtomicReference) this.holder).get() != null) {
            DriveHelper driveHelper = (DriveHelper) TwitterSdk.getLogger();
            driveHelper.getClass();
            Log.w("Twitter", "Authorize already in progress", null);
            return false;
        } else if (!authHandler.authorize(activity)) {
            return false;
        } else {
            AtomicReference atomicReference = (AtomicReference) this.holder;
            // The loop retries only while the slot is still empty. If another thread stored a
            // handler first, it stops with updated false.
            while (!atomicReference.compareAndSet(null, authHandler)) {
                if (atomicReference.get() != null) {
                    updated = false;
                    break;
                }
            }
            if (!updated) {
                DriveHelper driveHelper2 = (DriveHelper) TwitterSdk.getLogger();
                driveHelper2.getClass();
                Log.w("Twitter", "Failed to update authHandler, authorize already in progress.", null);
            }
            return updated;
        }
    }

    /**
     * The int value is ignored; only the holder type matters, and log would throw
     * ClassCastException here.
     */
    public TwitterAuthorizer(int i) {
        this.holder = new AtomicReference((Object) null);
    }
}
