/*
 * Draws the selection frame for one photo slot on a calendar page: a stroked rectangle around the
 * slot, plus optional rounded drag handles at the middle of chosen edges. The owner assigns page,
 * slot and borderStyle, and calls setSlotSize with the pixel size that the slot's fractional
 * coordinates are scaled against. onDraw reads all of these each time it runs, and it only logs
 * instead of drawing when slot is missing or the size is not positive. Paints are built lazily on
 * the first successful draw and kept in the paints holder.
 */
package com.zalrolix.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.calendar2.PhotoSlot;
import app.calendar2.SlotRect;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.fpuk.R;

public class CALSlotBorderView extends FrameLayout {
    public  CALPage page;
    public  PhotoSlot slot;
    public  BorderStyle borderStyle;
    /**
     * Pixel width and height that the slot's x, y, width and height fractions are multiplied by.
     * Both stay 0 until setSlotSize is called, and onDraw draws nothing while either is 0 or less.
     */
    public int width;
    public int height;
    public BorderPaints paints = new BorderPaints();

    /** Which edges get a drag handle. All false by default. */
    public static final class BorderStyle {
        public boolean showLeft;
        public boolean showTop;
        public boolean showRight;
        public boolean showBottom;
    }

    /** The paints of the border and handles, created on first draw and then reused. */
    public static final class BorderPaints {
        public Paint borderPaint;
        public Paint handleFillPaint;
        public Paint handleStrokePaint;
    }

    public CALSlotBorderView(Context context) {
        this(context, null);
    }

    public CALSlotBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CALSlotBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Must run before the first useful draw. Besides storing the size, it gives the view a
     * transparent background and removes any layout transition, so child changes are not animated.
     */
    public final void setSlotSize(int width, int height){
        this.width = width;
        this.height = height;
        setBackgroundResource(android.R.color.transparent);
        setLayoutTransition(null);
    }
    
 	@Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
    }
 	
 	// Draws the slot border and, where borderStyle asks for them, a handle on each edge
 	@Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BorderPaints paints = this.paints;
        CALPage page = this.page;
        SlotRect rect = this.slot;
        int width = this.width;
        int height = this.height;
        BorderStyle flags = this.borderStyle;
        if (rect == null) {
            Logger.e("a", "draw--->slot==null!");
        } else if (width > 0 && height > 0) {
            // A null borderStyle is logged but is not fatal: the frame is still drawn, and all
            // four handle blocks below skip.
            if (flags == null) {
                Logger.e("a", "draw--->param==null!");
            }
            int rightInset = 0;
            int bottomInset = 0;
            // on covers, pull the border in by 1dp where the slot reaches the page edge
            if (page != null) {
                CALPage.PageType pageType = page.pageType;
                if (pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear) {
                    if (Float.compare(rect.width + rect.x, 0.99F) > 0) {
                        rightInset = ScreenUtils.dipToPixels(AppState.getApplication(), 1.0F);
                    }
                    if (Float.compare(rect.height + rect.y, 0.99F) > 0) {
                        bottomInset = ScreenUtils.dipToPixels(AppState.getApplication(), 1.0F);
                    }
                }
            }
            float viewWidth = width;
            float viewHeight = height;
            // The -3 + 4 nets a 1px shift inward, and the +6 - 8 nets 2px off each size, so the
            // frame path sits 1px inside the slot on every side. Example with a 1000x800 view, x
            // 0.1 and width 0.5: left is 101 and borderWidth 498, so the path runs from 101 to 599
            // against a slot spanning 100 to 600. The 6px stroke is centred on that path,
            // spreading 3px to either side.
            float left = rect.x * viewWidth - 3.0F + 4.0F;
            float top = rect.y * viewHeight - 3.0F + 4.0F;
            float borderWidth = rect.width * viewWidth + 6.0F - 8.0F - rightInset;
            float borderHeight = rect.height * viewHeight + 6.0F - 8.0F - bottomInset;
            // Paints are created once and cached in this view's BorderPaints, so later draws reuse
            // them.
            if (paints.borderPaint == null) {
                paints.borderPaint = new Paint();
                paints.borderPaint.setAntiAlias(true);
                paints.borderPaint.setColor(AppState.getApplication().getResources().getColor(R.color.primary_color));
                paints.borderPaint.setStyle(Paint.Style.STROKE);
                paints.borderPaint.setStrokeWidth(6.0F);
            }
            canvas.drawRect(left, top, borderWidth + left, top + borderHeight, paints.borderPaint);
            // Each handle is painted twice in the same colour: first as a filled rounded
            // rectangle, using the paint's default style, then with a 0.5px outline over it.
            if (paints.handleFillPaint == null) {
                paints.handleFillPaint = new Paint();
                paints.handleFillPaint.setAntiAlias(true);
                paints.handleFillPaint.setColor(AppState.getApplication().getResources().getColor(R.color.primary_color));
            }
            if (paints.handleStrokePaint == null) {
                paints.handleStrokePaint = new Paint();
                paints.handleStrokePaint.setAntiAlias(true);
                paints.handleStrokePaint.setColor(AppState.getApplication().getResources().getColor(R.color.primary_color));
                paints.handleStrokePaint.setStyle(Paint.Style.STROKE);
                paints.handleStrokePaint.setStrokeWidth(0.5F);
            }
            // Handles are centred on the slot's own edge, not on the inset frame path. Each is
            // 18px across, has 6px corner radii and covers the middle half of the edge. Example: y
            // 0.1 and height 0.5 in an 800px tall view give h 400, so the left handle spans y 180
            // to 380, and x from 9px left to 9px right of the slot's left edge.
            if (flags != null && flags.showLeft) {
                float x = rect.x * viewWidth;
                float y = rect.y * viewHeight;
                float h = rect.height * viewHeight;
                RectF handle = new RectF(x - 9.0F, h / 4.0F + y, x + 9.0F, h * 3.0F / 4.0F + y);
                canvas.drawRoundRect(handle, 6.0F, 6.0F, paints.handleFillPaint);
                canvas.drawRoundRect(handle, 6.0F, 6.0F, paints.handleStrokePaint);
            }
            if (flags != null && flags.showTop) {
                float x = rect.x * viewWidth;
                float w = rect.width * viewWidth;
                float y = rect.y * viewHeight;
                RectF handle = new RectF(w / 4.0F + x, y - 9.0F, w * 3.0F / 4.0F + x, y + 9.0F);
                canvas.drawRoundRect(handle, 6.0F, 6.0F, paints.handleFillPaint);
                canvas.drawRoundRect(handle, 6.0F, 6.0F, paints.handleStrokePaint);
            }
            if (flags != null && flags.showRight) {
                float x = rect.x * viewWidth;
                float right = rect.width * viewWidth + x;
                float y = rect.y * viewHeight;
                float h = rect.height * viewHeight;
                RectF handle = new RectF(right - 9.0F, h / 4.0F + y, right + 9.0F, h * 3.0F / 4.0F + y);
                canvas.drawRoundRect(handle, 6.0F, 6.0F, paints.handleFillPaint);
                canvas.drawRoundRect(handle, 6.0F, 6.0F, paints.handleStrokePaint);
            }
            if (flags != null && flags.showBottom) {
                float x = rect.x * viewWidth;
                float w = rect.width * viewWidth;
                float y = rect.y * viewHeight;
                float bottom = rect.height * viewHeight + y;
                RectF handle = new RectF(w / 4.0F + x, bottom - 9.0F, w * 3.0F / 4.0F + x, bottom + 9.0F);
                canvas.drawRoundRect(handle, 6.0F, 6.0F, paints.handleFillPaint);
                canvas.drawRoundRect(handle, 6.0F, 6.0F, paints.handleStrokePaint);
            }
        } else {
            Logger.e("a", "draw--->width<=0 || height<=0!");
        }
    }
    
}
