/*
 * Logging helpers under the fixed tag "photobooks": log(String) writes at error level, and
 * sendExceptionToGA prints the exception's stack trace.
 */
package app.config;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.log.Logger;

public final class LogUtil {
    public static String tag;

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        tag = "photobooks";
    }

    public static void error(String str) {
    }

    public static void log(String str) {
        Logger.e(tag, str);
    }

    public static void log(String str, String str2) {
    }

    public static void sendExceptionToGA(Exception exc) {
        sendExceptionToGA(exc, null);
    }

    /**
     * A null exception is ignored.
     */
    public static void sendExceptionToGA(Exception exc, String str) {
        if (exc != null) {
            exc.printStackTrace();
        }
    }
}
