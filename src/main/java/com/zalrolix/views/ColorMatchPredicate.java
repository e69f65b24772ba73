/*
 * Kotlin predicate that reports whether a ColorPaletteView.ColorDot's color equals the int color
 * captured at construction, returning a boxed Boolean.
 */
package com.zalrolix.views;

import kotlin.jvm.functions.Function1;

public final class ColorMatchPredicate implements Function1 {

    public final int targetColor;

    @Override
    public final Object invoke(Object value) {
        int color = this.targetColor;
        // The cast throws ClassCastException for any argument that is not a ColorDot.
        ColorPaletteView.ColorDot dot = (ColorPaletteView.ColorDot) value;
        int padding = ColorPaletteView.defaultPadding;
        return dot.color == color;
    }

    public ColorMatchPredicate(int targetColor) {
        this.targetColor = targetColor;
    }

}
