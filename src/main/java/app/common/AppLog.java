/*
 * Offers static logging calls, but only the deprecated single-argument log produces output, at
 * error level through Logger under the shared tag. Every other method returns without logging or
 * sending anything.
 */
package app.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.log.Logger;

public final class AppLog {
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Public and mutable, and read on each call to log(String), so reassigning it changes the tag
	 * of later messages.
	 */
	public static String tag = "jallator";

	@Deprecated
	public static void log(String msg) {
		Logger.e(tag, msg);
	}

	// No-op.
    public static void error(String msg)
    {
    }

	// No-op.
	public static void log(String tag, String msg){
	}

	public static void sendExceptionToGA(String msg) {
		if (msg == null) {
			return;
		}

		// Looks up the caller's frame; nothing is reported.
		StackTraceElement[] stackTraceElements = (new Exception()).getStackTrace();
		// The Exception is created inside this method, so index 0 is this method's own frame and
		// index 1 is its caller.
		if (stackTraceElements.length > 1) {
			StackTraceElement stackTraceElement = stackTraceElements[1];
			String clzName = stackTraceElement.getClassName();
			String methodName = stackTraceElement.getMethodName();
			int lineNUm = stackTraceElement.getLineNumber();
		}
	}

	public static void sendExceptionToGA(Exception exception) {
		// Passes a null description to the two-argument overload.
		sendExceptionToGA(exception, null);
	}

	// No-op.
	public static void sendExceptionToGA(Exception exception, String desc) {
	}
}
