package com.alnoro.jallator.helper;

import app.media.AnalyticsTracker;

import com.alnoro.jallator.PurpleRainApp;

/**
 * Analytics hits that carry the kind of user (or of screen) as their dimension; they go out through
 * AnalyticsTracker with the dimension in front of the category.
 */
public final class Analytics {

    public enum UserType {
        FirstLaunch, New, Returning
    }

    public enum ScreenType {
        Returning
    }

    private Analytics() {
    }

    public static void doGADimensionByEvent(UserType userType, String category, String action, String label, long value) {
        AnalyticsTracker.sendEvent(PurpleRainApp.getLastInstance(), userType.name() + " " + category, action, label, value);
    }

    public static void doGADimensionByScreenView(ScreenType screenType, String screenName) {
        AnalyticsTracker.sendEvent(PurpleRainApp.getLastInstance(), screenType.name() + " Screen", screenName, "", 1L);
    }
}
