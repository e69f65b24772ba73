package util;

import android.graphics.RectF;

public final class RectMath {

    private RectMath() {
    }

    /**
     * rect's width times factor, plus offset: e.g. a relative offset turned back into pixels, or a
     * scaled width rounded by an offset of 0.5.
     */
    public static float scaledWidth(RectF rect, float factor, float offset) {
        return rect.width() * factor + offset;
    }
}
