/*
 * Static entry points for analytics events, exception reports and screen views. Every method body
 * is empty, so each call returns at once and ignores all of its arguments, null included.
 */
package app.media;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public final class AnalyticsTracker {
    static {
        new ArrayList<String>();
    }

    /**
     * The attachUser flag, like every other argument here, is never read, so both sendEvent
     * overloads currently behave the same.
     */
    public static void sendEvent(final Context context,final String category, final String action, final String name, final Long value, final boolean attachUser) {
    }
    
    public static void sendEvent(final Context context,final String category, final String action, final String name, final Long value) {
    }

    public static void sendExceptionToCloud(Exception exception) {
    }

    public static void sendView(FragmentActivity activity, String name) {
    }

    public static void sendTaplyticsView(Context activity, String eventLabel) {
    }

}
