/*
 * Converts dp to whole pixels using the renderer application's display metrics, truncating any
 * fraction.
 */
package com.zalrolix.handwriting.renderlibrary.api;

import android.util.TypedValue;

public final class DensityUtil {
    public static int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, HandwritingRenderer.getApplication().getResources().getDisplayMetrics());
    }
}
