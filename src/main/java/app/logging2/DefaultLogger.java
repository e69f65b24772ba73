package app.logging2;

import android.util.Log;

import app.dispatch2.SourceType;

/**
 * Default logger.
 */
public final class DefaultLogger implements AppLogger {
    /**
     * Logs only when SourceType.ordinalOf(logLevel) returns 1. error() below has no such check.
     */
    @Override
    public final void debug(final String str) {
        if (SourceType.ordinalOf(this.logLevel) == 1) {
            Log.d(getCallerInfo(), str);
        }
    }

    @Override
    public final void error(final String str, final Throwable th) {
        Log.e(getCallerInfo(), str, th);
    }

    public int logLevel = 1;

    /**
     * Builds a tag from the class, method and line of the caller.
     */
    public static String getCallerInfo() {
        try {
            final String name = Thread.currentThread().getStackTrace()[4].getClassName();
            return name.substring(name.lastIndexOf(".") + 1) + "[" + Thread.currentThread().getStackTrace()[4].getMethodName() + "] - " + Thread.currentThread().getStackTrace()[4].getLineNumber();
        } catch (Exception e) {
            Log.e("DefaultLogger", e.getMessage());
            return null;
        }
    }
}
