/*
 * A text view that can resize its text to fit, and that prepares a red, anti-aliased fill Paint;
 * both draw overrides only delegate to the superclass.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.alnoro.wrenda.commonlibrary.view.AutofitTextView;

public class SizeTextView extends AutofitTextView {

    public Paint paint;

    public SizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Lets onDraw run for this view even when it has no background.
        setWillNotDraw(false);
    }

    @Override
    public final void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
