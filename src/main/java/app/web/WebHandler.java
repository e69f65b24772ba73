package app.web;

import android.app.Activity;

/**
 * Holds the activity that hosts a payment web view, for the web view's callback.
 */
public final class WebHandler {
    public final Activity activity;

    public WebHandler(Activity activity) {
        this.activity = activity;
    }
}
