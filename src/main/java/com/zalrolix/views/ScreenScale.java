/*
 * Holds a global scale factor equal to the real screen width divided by a base width chosen by
 * device type, computed once when the class loads; getSizeAfterScale multiplies a size by it.
 */
package com.zalrolix.views;

import app.core3.AppState;
import app.display.ScreenUtils;

public final class ScreenScale {

    public static double baseWidth = 1080.0D;

    public static double scale = 1.0D;

    public static double getSizeAfterScale(double size) {
        return size * scale;
    }

    static {
        // Ordinal 0 uses 1536, 2 uses 1440, and 1 or any other value 1080.
        switch (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            case 0:
                baseWidth = 1536.0D;
                break;
            case 1:
            default:
                baseWidth = 1080.0D;
                break;
            case 2:
                baseWidth = 1440.0D;
        }

        // Example: a 1080 base on a 1440 px wide screen gives scale 1.333, so
        // getSizeAfterScale(30) returns 40.
        scale = (double) ScreenUtils.getRealScreenSize(AppState.getApplication())
                .width / baseWidth;
    }
}
