package com.alnoro.jallator.workflow.pages.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Operate the thumbnail Frame graphic/color outside the content area
 * It contains entire project background area including the margin/padding spaces.
 * Special effects for different material types are also taken into account such as canvas or easel.
 */
public class BackgroundFrameView extends View {

    public RectF contentRect;
    public RectF frameRect;
    // See below drawing area as example of <l t r b> for each square space
    //----------------------------------
    //|           topBandRect          |
    //|--------------------------------|
    //| leftBandRect |-|--| rightBandRect|
    //|--------------------------------|
    //|         bottomBandRect         |
    //----------------------------------

    public RectF topBandRect;
    public RectF bottomBandRect;
    public RectF leftBandRect;
    public RectF rightBandRect;
    public int spaceColor;
    public int commonBackgroundColor;
    public boolean needEaselBleeding;
    public boolean hasPhotoFrame;
    public RectF easelRect;
    public Paint paint;
    public float easelBleeding;
    public float borderWidth;

    public BackgroundFrameView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        needEaselBleeding = false;
        hasPhotoFrame = false;
        paint = new Paint();
    }

    public BackgroundFrameView(Context context, AttributeSet attrs) {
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

        // Exactly one branch sets frameRect, outerRect and innerRect, and contentRect must already
        // be set. Easel takes precedence over hasPhotoFrame when both are on. For example,
        // contentRect (0,0,100,100), easelBleeding 10 and borderWidth 4 give easelRect
        // (10,10,90,90), frameRect (14,14,86,86) and innerRect (6,6,94,94).
        if (needEaselBleeding) {
            // Easel bounding rect
            easelRect = new RectF(
                    contentRect.left + easelBleeding,
                    contentRect.top + easelBleeding,
                    contentRect.right - easelBleeding,
                    contentRect.bottom - easelBleeding);

            // Frame content rect
            frameRect = new RectF(
                    easelRect.left + borderWidth,
                    easelRect.top + borderWidth,
                    easelRect.right - borderWidth,
                    easelRect.bottom - borderWidth);

            outerRect = new RectF(0, 0, getWidth(), getHeight());
            innerRect = new RectF(
                    easelRect.left - borderWidth,
                    easelRect.top - borderWidth,
                    easelRect.right + borderWidth,
                    easelRect.bottom + borderWidth);

        } else if (hasPhotoFrame) {
            frameRect = new RectF(
                    contentRect.left + borderWidth * 2,
                    contentRect.top + borderWidth * 2,
                    contentRect.right - borderWidth * 2,
                    contentRect.bottom - borderWidth * 2);

            // The border lines of frame are inside, so outer and inner Rect is the same one
            outerRect = contentRect;
            // Because outer and inner are the same rect, all four bands have zero width or height
            // and cover nothing. The space fill, inset by 2 * borderWidth, shows in full.
            innerRect = contentRect;

        } else {
            frameRect = new RectF(
                    contentRect.left - borderWidth * 2,
                    contentRect.top - borderWidth * 2,
                    contentRect.right + borderWidth * 2,
                    contentRect.bottom + borderWidth * 2);

            outerRect = new RectF(0, 0, getWidth(), getHeight());
            // frameRect reaches 2 * borderWidth past contentRect, but the bands drawn later cover
            // everything beyond borderWidth. With contentRect left 20 and borderWidth 5, the fill
            // starts at 10 and stays visible from 15.
            innerRect = new RectF(
                    contentRect.left - borderWidth,
                    contentRect.top - borderWidth,
                    contentRect.right + borderWidth,
                    contentRect.bottom + borderWidth);
        }

        // Band rects of top/bottom/left/right
        topBandRect = new RectF(outerRect.left, outerRect.top, outerRect.right, innerRect.top);
        bottomBandRect = new RectF(outerRect.left, innerRect.bottom, outerRect.right, outerRect.bottom);
        // The side bands run only between innerRect.top and innerRect.bottom, because the top and
        // bottom bands already span the full outer width. This way each corner is painted once.
        leftBandRect = new RectF(outerRect.left, innerRect.top, innerRect.left, innerRect.bottom);
        rightBandRect = new RectF(innerRect.right, innerRect.top, outerRect.right, innerRect.bottom);

    }


    public float getBorderWidth() {
        return borderWidth;
    }

    public int getCommonBackgroundColor() {
        return commonBackgroundColor;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    public int getSpaceColor() {
        return spaceColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setContentRect supplies a rect, because updateRects dereferences
        // contentRect.
        if (contentRect == null) {
            return;
        }

        // The rects are computed only on the first draw, and no setter clears them. After changing
        // the content rect, widths or flags, call updateRects() again.
        if (frameRect == null) {
            updateRects();
        }

        // Fill frame area with space color
        paint.setColor(spaceColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(frameRect, paint);

        // Fill cover rects color
        paint.setColor(commonBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(topBandRect, paint);
        canvas.drawRect(bottomBandRect, paint);
        canvas.drawRect(leftBandRect, paint);
        canvas.drawRect(rightBandRect, paint);
    }

    /**
     * Border width
     *
     * @param borderWidth
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCommonBackgroundColor(int color) {
        commonBackgroundColor = color;
    }

    /**
     * Sets content rect for the frame and inside cover bands
     *
     * @param contentRect
     */
    public void setContentRect(RectF contentRect) {
        // The rect is stored by reference, and derived rects are not recomputed here.
        this.contentRect = contentRect;
    }

    /**
     * Sets bleeding width for easel shape material, need setNeedEaselBleeding(true) also.
     */
    public void setEaselBleeding(float width) {
        easelBleeding = width;
    }

    public void setHasPhotoFrameFlag(boolean flag) {
        hasPhotoFrame = flag;
    }

    public void setNeedEaselBleeding(boolean need) {
        needEaselBleeding = need;
    }

    public void setSpaceColor(int color) {
        spaceColor = color;
    }
}
