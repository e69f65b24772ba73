/*
 * A plain view that redraws whenever its selected state changes; its spacing constants are
 * converted from density-independent units to pixels.
 */
package com.zalrolix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import app.display.ScreenUtils;

import java.util.List;

public class ColorSchemeOptionView extends View {

    private static final int defaultHeight = ScreenUtils.dipToPixels(56.0F);
    private static final int padding = ScreenUtils.dipToPixels(12.0F);
    private static final int stripeWidth = padding / 3;

    public ColorSchemeOptionView(Context context) {
        super(context);
    }

    public List<Integer> getColors() {
        return null;
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Invalidating after the state change makes onDraw run again, so the selected appearance
        // updates.
        super.setSelected(isSelected);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        throw null;
    }
}
