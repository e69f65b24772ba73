package app.logging2;

import android.util.Log;

/**
 * Default logger.
 */
public final class DefaultLogger {
    /**
     * Logs only at log level 1 (debug). error() below has no such check.
     */
    public final void debug(final String str) {
        if (this.logLevel == 1) {
            Log.d(getCallerInfo(), str);
        }
    }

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
