/*
 * Each invalidate leads to onDraw, which fills the area inside the margins with the sheets around
 * currentIndex. In one-page mode the sheet at currentIndex fills the area. In two-page mode the
 * area is split in half, with the back of sheet currentIndex - 1 on the left and the front of
 * sheet currentIndex on the right. Every draw resets one of two reused CurlPage objects and asks
 * the PageProvider to fill it at the sheet's pixel size. A horizontal swipe between ACTION_DOWN
 * and ACTION_UP goes through turnTo, which moves currentIndex by one sheet or by two, redraws and
 * notifies the CurlListener.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import curl.CurlListener;
import curl.CurlPage;

/**
 * Stand-in for the page-curl book view: it draws the open sheets the page provider fills (one
 * page, or a spread of two) inside the margins and turns sheets on a horizontal swipe, without
 * the OpenGL curl animation.
 */
public class CALCurlView extends View {

    /**
     * Any viewMode other than SHOW_TWO_PAGES draws a single sheet and turns one sheet per swipe.
     */
    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    /** Fills the sheets the view shows. */
    public interface PageProvider {
        int getPageCount();

        void updatePage(CurlPage page, int width, int height, int index);
    }

    /** Told when the view gets a new size. */
    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    /**
     * While this is null, onDraw paints only the clear color and touches are not consumed.
     */
    public PageProvider pageProvider;
    public SizeChangedObserver sizeChangedObserver;
    public CurlListener curlListener;
    /**
     * In two-page mode this is the right-hand sheet of the spread. Setters keep it at 0 or more
     * but never clamp it to the page count, so onDraw skips any sheet index out of range.
     */
    public int currentIndex = 0;
    public int viewMode = SHOW_ONE_PAGE;
    public int countOfBook;
    public int indexOfBook;
    public boolean enableTouch = true;
    public boolean drawNeighbourPage = true;
    public DisplayMetrics displayMetrics;

    /**
     * Left, top, right and bottom insets in pixels; the bottom inset also holds the page labels.
     */
    private final RectF margins = new RectF();
    /**
     * Both pages are reused for every draw and every index; rightPage also serves one-page mode.
     */
    private final CurlPage leftPage = new CurlPage();
    private final CurlPage rightPage = new CurlPage();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int clearColor = Color.TRANSPARENT;
    private String leftLabel;
    private String rightLabel;
    private float downX;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so an ACTION_UP with no
     * matching down turns nothing.
     */
    private boolean turning;

    public CALCurlView(Context context) {
        super(context);
        init();
    }

    public CALCurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Text size is 13 scaled by screen density, so density 2 gives 26 px.
        this.textPaint.setTextSize(13f * getResources().getDisplayMetrics().density);
        this.textPaint.setColor(Color.DKGRAY);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
        invalidate();
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        this.sizeChangedObserver = observer;
    }

    public void setCurlPageListener(CurlListener listener) {
        this.curlListener = listener;
    }

    public void setCurrentIndex(int index) {
        // Negative indexes clamp to 0; there is no upper clamp.
        this.currentIndex = Math.max(0, index);
        invalidate();
    }

    public void setCurrentIndexNotRender(int index) {
        // Stores the index without invalidating, so it shows only on the next redraw from another
        // cause.
        this.currentIndex = Math.max(0, index);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void setCountOfBook(int count) {
        this.countOfBook = count;
    }

    public void setIndexOfBook(int index) {
        this.indexOfBook = index;
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    public void setDrawNeighbourPageFlag(boolean draw) {
        this.drawNeighbourPage = draw;
        invalidate();
    }

    public void setDisplayMetrix(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    /** Margins around the book, in pixels. */
    public void setMargins(float left, float top, float right, float bottom) {
        this.margins.set(left, top, right, bottom);
        invalidate();
    }

    public RectF getMargins() {
        // Returns a copy, so callers cannot change the margins without the invalidate in
        // setMargins.
        return new RectF(this.margins);
    }

    public void setClearColor(int color) {
        this.clearColor = color;
        invalidate();
    }

    /** Labels drawn under the left and the right page. */
    public void setPageLabels(String left, String right) {
        this.leftLabel = left;
        this.rightLabel = right;
        invalidate();
    }

    public void setPageTitleColor(int color) {
        this.textPaint.setColor(color);
        invalidate();
    }

    /** Redraws the sheets from the page provider. */
    public void refreshCurl() {
        invalidate();
    }

    public void requestRender() {
        invalidate();
    }

    public void resetCurl() {
        this.turning = false;
        invalidate();
    }

    public void onPause() {
    }

    public void onResume() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.sizeChangedObserver != null) {
            this.sizeChangedObserver.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clear color is painted before the provider check, so a view with no provider still
        // shows it.
        canvas.drawColor(this.clearColor);
        if (this.pageProvider == null) {
            return;
        }
        // A 1080 px wide view with left and right margins of 40 gives an area 1000 px wide, split
        // into halves of 500 in two-page mode.
        RectF area = new RectF(this.margins.left, this.margins.top, getWidth() - this.margins.right,
                getHeight() - this.margins.bottom);
        // When the margins take up the whole view, the provider is never asked for a page.
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        int count = this.pageProvider.getPageCount();
        if (this.viewMode == SHOW_TWO_PAGES) {
            float half = area.width() / 2f;
            RectF leftRect = new RectF(area.left, area.top, area.left + half, area.bottom);
            RectF rightRect = new RectF(area.left + half, area.top, area.right, area.bottom);
            // With count 5: at currentIndex 0 only sheet 0 shows on the right; at 4 sheets 3 and 4
            // show; at 5 only sheet 4 shows on the left. The second check covers an index past the
            // end.
            if (this.currentIndex > 0 && this.currentIndex - 1 < count) {
                drawSheet(canvas, this.leftPage, this.currentIndex - 1, leftRect, false);
            }
            if (this.currentIndex < count) {
                drawSheet(canvas, this.rightPage, this.currentIndex, rightRect, true);
            }
            // Both labels are drawn even when a side has no sheet.
            drawLabel(canvas, this.leftLabel, leftRect);
            drawLabel(canvas, this.rightLabel, rightRect);
        } else if (this.currentIndex < count) {
            drawSheet(canvas, this.rightPage, this.currentIndex, area, true);
            drawLabel(canvas, this.rightLabel, area);
        }
    }

    /** The front of a sheet on the right of a spread, its back on the left. */
    private void drawSheet(Canvas canvas, CurlPage page, int index, RectF rect, boolean front) {
        // The page is reset before each fill because the same object serves every index.
        page.reset();
        // The provider gets the rect size rounded to whole pixels, so 500.4 by 700.6 becomes 500
        // by 701.
        this.pageProvider.updatePage(page, Math.round(rect.width()), Math.round(rect.height()), index);
        Bitmap bitmap = front ? page.frontBitmap : page.backBitmap;
        // The sheet's color is filled under the bitmap, so a null or recycled bitmap still leaves
        // a colored sheet. A null source rect scales the whole bitmap into the sheet rect.
        this.paint.setColor(front ? page.frontColor : page.backColor);
        canvas.drawRect(rect, this.paint);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, rect, this.paint);
        }
    }

    private void drawLabel(Canvas canvas, String label, RectF rect) {
        // A label needs a bottom margin because its baseline sits halfway down it. With a bottom
        // margin of 60, the baseline is 30 px below the sheet, centered horizontally through
        // Align.CENTER.
        if (!TextUtils.isEmpty(label) && this.margins.bottom > 0) {
            canvas.drawText(label, rect.centerX(), rect.bottom + this.margins.bottom / 2f, this.textPaint);
        }
    }

    /** A horizontal swipe turns to the next or the previous sheet. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.enableTouch || this.pageProvider == null) {
            // Returning false leaves the event to the parent.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.turning = true;
                // ACTION_DOWN must be consumed, or the view never receives the matching ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                if (!this.turning) {
                    return true;
                }
                this.turning = false;
                float dx = event.getX() - this.downX;
                // The swipe must exceed four times the system touch slop; a slop of 16 px needs a
                // move of more than 64 px.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
                int step = this.viewMode == SHOW_TWO_PAGES ? 2 : 1;
                int count = this.pageProvider.getPageCount();
                // A leftward swipe goes forward. In one-page mode the last index is count - 1. In
                // two-page mode the index may reach count, leaving the last sheet alone on the
                // left; with count 6 the spreads are 0, 2, 4 and 6.
                if (dx < -slop && this.currentIndex + step <= (step == 2 ? count : count - 1)) {
                    turnTo(this.currentIndex + step, true);
                } else if (dx > slop && this.currentIndex - step >= 0) {
                    turnTo(this.currentIndex - step, false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pending turn.
                this.turning = false;
                return true;
            default:
                // All other actions, moves included, are consumed without effect.
                return true;
        }
    }

    private void turnTo(int index, boolean next) {
        if (this.curlListener != null) {
            // The start callback gets the old index. The next or previous callback and the changed
            // callback run after the index moves; invalidate only schedules the redraw.
            this.curlListener.onCurlPageStartCurl(this.currentIndex);
        }
        this.currentIndex = index;
        invalidate();
        if (this.curlListener != null) {
            if (next) {
                this.curlListener.onNextPage();
            } else {
                this.curlListener.onPreviousPage();
            }
            this.curlListener.onCurlPageChanged(index);
        }
    }
}
