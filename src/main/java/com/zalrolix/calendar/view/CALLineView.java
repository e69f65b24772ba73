/*
 * View that draws one straight line with a stroke paint from the (left, top) corner of bounds to
 * its (right, bottom) corner. The caller sets bounds, thickness and color.
 */
package com.zalrolix.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CALLineView extends View {


    public CALLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

    }

    public CALLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

    }

    public CALLineView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
    }

    public Paint paint;
    /**
     * Starts empty, which draws a zero-length line. setLineBounds keeps the caller's RectF
     * instance, so later edits to it show on the next draw.
     */
    public RectF bounds = new RectF();

    public void setLineBounds(RectF rectF) {
        bounds = rectF;
    }

    /**
     * Thickness is floored at 1 pixel: 0.4 becomes 1, and 2.5 stays 2.5. None of the setters
     * invalidate, so a change appears on the next redraw.
     */
    public void setThickness(float thickness) {
        float minThk = 1;
        thickness = Math.max(thickness, minThk);
        paint.setStrokeWidth(thickness);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public static float getExtraRatio() {
        return 0.1f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
    }
}
