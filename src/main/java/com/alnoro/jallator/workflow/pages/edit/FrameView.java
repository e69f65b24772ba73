package com.alnoro.jallator.workflow.pages.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Operate the thumbnail Frame graphic/color outside the content area
 * Special effects for different material types are also taken into account such as canvas or easel.
 */
public class FrameView extends View {

    public RectF contentRect;
    public RectF frameRect;
    // Bands covering the area between the view bounds and the inner rect

    public RectF topBandRect;
    public RectF bottomBandRect;
    public RectF leftBandRect;
    public RectF rightBandRect;
    public int borderColor, maskColor;
    public boolean needEaselBleeding;
    public boolean hasPhotoFrame;
    public RectF easelRect;
    public Paint paint;
    public float easelBleeding;
    public float borderWidth;

    public FrameView(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        needEaselBleeding = false;
        hasPhotoFrame = false;
        paint = new Paint();
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        needEaselBleeding = false;
        hasPhotoFrame = false;

        // Create paint
        paint = new Paint();
    }

    // Update each area used for draw color block
    public final void updateRects() {
        RectF outerRect;
        RectF innerRect;

        // frameRect sits borderWidth / 2 outside easelRect, so the stroke, which is centered on
        // it, covers the ring from easelRect out to innerRect. For example, easelRect left 10 with
        // borderWidth 4 gives frameRect left 8, a stroke over 6..10, and innerRect left 6.
        if (needEaselBleeding) {
            // Easel bounding rect
            easelRect = new RectF(
                    contentRect.left + easelBleeding,
                    contentRect.top + easelBleeding,
                    contentRect.right - easelBleeding,
                    contentRect.bottom - easelBleeding);

            // Frame content rect
            frameRect = new RectF(
                    easelRect.left - borderWidth / 2,
                    easelRect.top - borderWidth / 2,
                    easelRect.right + borderWidth / 2,
                    easelRect.bottom + borderWidth / 2);

            outerRect = new RectF(0, 0, getWidth(), getHeight());
            innerRect = new RectF(
                    easelRect.left - borderWidth,
                    easelRect.top - borderWidth,
                    easelRect.right + borderWidth,
                    easelRect.bottom + borderWidth);

        } else if (hasPhotoFrame) {
            // Here the stroke is centered borderWidth / 2 inside contentRect, so it covers the
            // outermost borderWidth of the content. The bands are empty because outer and inner
            // coincide.
            frameRect = new RectF(
                    contentRect.left + borderWidth / 2,
                    contentRect.top + borderWidth / 2,
                    contentRect.right - borderWidth / 2,
                    contentRect.bottom - borderWidth / 2);

            // The border lines of frame are inside, so outer and inner Rect is the same one
            outerRect = contentRect;
            innerRect = contentRect;

        } else {
            // The stroke is centered borderWidth / 2 outside contentRect and ends exactly where
            // the bands begin. For example, contentRect left 20 and borderWidth 4 give a stroke
            // over 16..20 and an innerRect left of 16.
            frameRect = new RectF(
                    contentRect.left - borderWidth / 2,
                    contentRect.top - borderWidth / 2,
                    contentRect.right + borderWidth / 2,
                    contentRect.bottom + borderWidth / 2);

            outerRect = new RectF(0, 0, getWidth(), getHeight());
            innerRect = new RectF(
                    contentRect.left - borderWidth,
                    contentRect.top - borderWidth,
                    contentRect.right + borderWidth,
                    contentRect.bottom + borderWidth);
        }

        // Band rects of top/bottom/left/right
        topBandRect = new RectF(outerRect.left, outerRect.top, outerRect.right, innerRect.top);
        bottomBandRect = new RectF(outerRect.left, innerRect.bottom, outerRect.right, outerRect.bottom);
        leftBandRect = new RectF(outerRect.left, innerRect.top, innerRect.left, innerRect.bottom);
        rightBandRect = new RectF(innerRect.right, innerRect.top, outerRect.right, innerRect.bottom);

    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    public int getMaskColor() {
        return maskColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentRect == null) {
            return;
        }

        // frameRect is computed only once, on the first draw. After changing the content rect,
        // border width, bleeding or flags, call updateRects() again.
        if (frameRect == null) {
            updateRects();
        }

        // Draw frame border
        paint.setColor(borderColor);
        // The Paint is shared, and the band fill below leaves it set to FILL. Style and stroke
        // width must therefore be set again before each border draw.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRect(frameRect, paint);

        // Fill cover rects color
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(topBandRect, paint);
        canvas.drawRect(bottomBandRect, paint);
        canvas.drawRect(leftBandRect, paint);
        canvas.drawRect(rightBandRect, paint);
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /**
     * Stroke width
     *
     * @param borderWidth
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * Sets content rect for the frame and inside cover bands
     *
     * @param contentRect
     */
    public void setContentRect(RectF contentRect) {
        this.contentRect = contentRect;
    }

    /**
     * Sets bleeding width for easel shape material, need setNeedEaselBleeding(true) also.
     *
     * @param width - Bleeding width
     */
    public void setEaselBleeding(float width) {
        easelBleeding = width;
    }

    public void setHasPhotoFrameFlag(boolean flag) {
        hasPhotoFrame = flag;
    }

    public void setMaskColor(int color) {
        maskColor = color;
    }

    public void setNeedEaselBleeding(boolean need) {
        needEaselBleeding = need;
    }

    public void setEaselBleedingColor(int color) {}
}
