/*
 * Image view that paints a translucent fill and a thin outline in borderColor over its image. When
 * selected, it also draws a red 2-pixel stroke. setFocusEffect and setSelection both switch
 * borderColor between FOCUS_COLOR and white and request a redraw. setSelection does nothing unless
 * setCanSelected(true) was called first.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.core3.AppState;

public class CALLayoutBorderImageView extends AppCompatImageView {
    /**
     * Changed only through setSelection, and only while selectable is true.
     */
    public boolean selected=false;
    public boolean focused=false;
    public boolean selectable=false;
    public Paint strokePaint=new Paint();

    static {
        AppState.getApplication().getResources().getDisplayMetrics();
    }

    /**
     * Starts as 0, which is fully transparent, so nothing shows until one of the setters runs.
     */
    public int borderColor=0;
    public static final int FOCUS_COLOR = Color.rgb(0, 180, 213);

    public void setCanSelected(boolean val)
    {
        selectable = val;
    }

    public CALLayoutBorderImageView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        // Red 2px stroke, drawn only when selected is true.
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public CALLayoutBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public final Rect clipBounds = new Rect();
    public final Paint fillPaint = new Paint();

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds of the area being drawn
        canvas.getClipBounds(clipBounds);

        RectF rect = new RectF();

        // With a width of 0 the rect equals the clip bounds, and a 0 stroke width draws Android's
        // one-pixel hairline outline.
        int strokeWidth = 0;

        rect.bottom = clipBounds.bottom - strokeWidth / 2;
        rect.right = clipBounds.right - strokeWidth / 2;
        rect.top = clipBounds.top + strokeWidth / 2;
        rect.left = clipBounds.left + strokeWidth / 2;

        fillPaint.setColor(borderColor);
        // setAlpha after setColor overrides the color's alpha; 76 of 255 is about 30% opacity for
        // the fill.
        fillPaint.setAlpha(76);
        fillPaint.setStyle(Paint.Style.FILL);

        canvas.drawRect(rect, fillPaint);

        fillPaint.setAlpha(255);
        // setColor replaces the alpha set just above, so the outline uses borderColor's own alpha.
        fillPaint.setColor(borderColor);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);

        canvas.drawRect(rect, fillPaint);

        if(selected)
        {
            // reset clears fillPaint; that is harmless because every onDraw sets its color, alpha
            // and style again before use.
            fillPaint.reset();
            if (!focused) {
                fillPaint.setAntiAlias(true);
            }

            canvas.drawRect(rect, strokePaint);
        } else if (focused) {
            fillPaint.reset();
            fillPaint.setAntiAlias(true);
        }
    }
    public void setFocusEffect(boolean bVal)
    {
        focused=bVal;
        if(focused)
        {
            borderColor = FOCUS_COLOR;
        }else {
            borderColor = Color.WHITE;
        }

        invalidate();
    }
    public void setSelection(boolean bVal)
    {
        // When not selectable, both selected and borderColor stay unchanged and no redraw is
        // requested.
        if(selectable==false)
            return;

        selected=bVal;
        if(selected)
        {
            borderColor= FOCUS_COLOR;
        }else {
            borderColor = Color.WHITE;
        }

        invalidate();
    }
}
