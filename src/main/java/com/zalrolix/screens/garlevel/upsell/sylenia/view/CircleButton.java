/*
 * Round button that paints a circle under its image. The circle is a filled disk whose colour
 * comes from the fillColor attribute or setColor, with a thin grey border when unselected and a
 * coloured ring when selected. init prepares the paints and stroke width, and onSizeChanged
 * computes the centre and radii that onDraw uses, so the circles have their true size only after
 * the first layout.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;


import com.zalrolix.fpuk.R;

public class CircleButton extends AppCompatImageView {

    public int centerX, centerY, outerRadius, innerRadius, strokeWidth;
    public Paint fillPaint, ringPaint, borderPaint;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(getResources().getColor(R.color.md_clr_text_discount));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#acacac"));

        // Default ring width of 2dp in pixels; for example, at density 3 this is 6 px. A
        // strokeWidth attribute replaces it.
        strokeWidth = (int) android.util.TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        int color = Color.BLACK;
        if (attrs != null) {
            // Missing values keep black and the dp default.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_fillColor, Color.BLACK);
            strokeWidth = (int) a.getDimension(R.styleable.CircleButton_strokeWidth, strokeWidth);
            a.recycle();
        }

        setColor(color);
        ringPaint.setStrokeWidth(strokeWidth);
        // The unselected border is a fixed 2 px whatever the screen density.
        borderPaint.setStrokeWidth(2.0f);

    }

    @Override
    public final void onDraw(Canvas canvas) {
        // With a 48 px view and a 6 px stroke, the outer radius is 24 and the inner 15. The ring
        // at radius 21 covers 18 to 24, and the fill at radius 18 meets its inner edge.
        if (isSelected()) {
            canvas.drawCircle(centerX, centerY, innerRadius + strokeWidth, ringPaint);
            canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth, fillPaint);
        } else {
            // The 2 px border at radius outer - 1 spans outer - 2 to outer, and the fill of radius
            // outer - 2 sits just inside it.
            canvas.drawCircle(centerX, centerY, outerRadius - 1.0f, borderPaint);
            canvas.drawCircle(centerX, centerY, outerRadius - 2, fillPaint);
        }

        // Drawn last, so the image lies on top of the circles.
        super.onDraw(canvas);

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        outerRadius = Math.min(w, h) / 2;
        // Outer radius minus one and a half strokes (integer division); a 6 px stroke gives 24 - 6
        // - 3 = 15.
        innerRadius = outerRadius - strokeWidth - (strokeWidth / 2);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

}
