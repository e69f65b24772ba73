package com.zalrolix.fplib;

import android.content.Context;

import app.context.AppController;

/**
 * Entry point of the photo library for its screens: the app context, whether the library runs
 * inside another app (library mode), and who can show the help sheet.
 */
public final class FPLibManager {

    private static FPLibManager instance;

    public Context appContext;
    /**
     * Off while the library runs inside the prints app itself.
     */
    private boolean libraryMode = false;

    public static synchronized FPLibManager getInstance() {
        if (instance == null) {
            instance = new FPLibManager();
        }
        instance.appContext = AppController.getInstance().appContext;
        return instance;
    }

    public boolean isLibraryMode() {
        return libraryMode;
    }

    /**
     * The app's screen callbacks, which can show the help sheet; null when the app has none.
     */
    public Object getHelpProvider() {
        return AppController.getInstance().activityCallback;
    }
}
