/*
 * Sends each message to logcat and also appends it to a rolling in-memory screen log of at most
 * SCREEN_LOG_LINES entries. The level methods d, i, w and e do both writes, and every other method
 * forwards to one of them. The screen log's text and line count are shared static state, changed
 * only inside synchronized static methods, so they stay in step across threads.
 */
package app.log;

import android.util.Log;

/**
 * The app's log: writes to logcat and keeps the latest lines for the debug panel of the home screens
 * (getScreenLog / clearScreenLog).
 */
public final class Logger {

    private static final int SCREEN_LOG_LINES = 200;

    private static final StringBuilder screenLog = new StringBuilder();
    /**
     * Equals the number of '\n' characters in screenLog, because each appended entry ends with
     * exactly one newline.
     */
    private static int screenLogLines;

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
        addScreenLine("D", tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
        addScreenLine("I", tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
        addScreenLine("W", tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        addScreenLine("E", tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
        // The throwable is added to the screen line through its string form only; the stack trace
        // goes to logcat alone.
        addScreenLine("E", tag, message + " " + throwable);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }

    /** Logs a user action or a built request ("Action", "Login"). */
    public static void s(String tag, String message) {
        i(tag, message);
    }

    public static void log(String tag, String message) {
        i(tag, message);
    }

    public static void event(String tag, String message) {
        i(tag, message);
    }

    public static void logEvent(String tag, String message) {
        i(tag, message);
    }

    public static synchronized String getScreenLog() {
        return screenLog.toString();
    }

    public static synchronized void clearScreenLog() {
        screenLog.setLength(0);
        screenLogLines = 0;
    }

    private static synchronized void addScreenLine(String level, String tag, String message) {
        if (screenLogLines == SCREEN_LOG_LINES) {
            screenLog.delete(0, screenLog.indexOf("\n") + 1);
            screenLogLines--;
        }
        // Line breaks inside the message become spaces, so each call stays one screen line and the
        // line count remains correct.
        screenLog.append(level).append('/').append(tag).append(": ")
                .append(String.valueOf(message).replace('\r', ' ').replace('\n', ' ')).append('\n');
        screenLogLines++;
    }
}
