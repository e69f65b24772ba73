/*
 * Lays out a row as one horizontal strip and moves it by scrolling the view itself, not by moving
 * its children. onMeasure sums the visible menu widths into menuWidth, and onLayout puts the
 * content at x 0 with the menu items past its right edge. A drag is first spotted in
 * onInterceptTouchEvent, then followed in onTouchEvent, which keeps the scroll between 0 and
 * menuWidth; the release snap and closeMenu run through the Scroller, which computeScroll steps
 * frame by frame.
 */
package com.alnoro.jallator.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child fills the row and whose other children (the menu, e.g. edit and
 * delete) sit to its right. Dragging the row to the left reveals the menu; on release it snaps
 * open or shut, whichever is nearer. closeMenu scrolls it shut.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final Scroller scroller;
    /**
     * Device-scaled distance a finger must move sideways before the row takes the gesture.
     */
    private final int touchSlop;
    private float downX;
    /**
     * X of the previous event, so each move scrolls by the finger's step since then.
     */
    private float lastX;
    /**
     * Sum of the visible menu items' widths, recomputed on each measure; it is the farthest the
     * row can scroll.
     */
    private int menuWidth;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // Any mode but UNSPECIFIED takes the given size, so an AT_MOST row still fills the width
        // offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? content.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = content.getMeasuredHeight();
        // The menu items take the row's height and their own width.
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (item.getVisibility() == GONE) {
                continue;
            }
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += item.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content is as wide as the row itself, so the first menu item starts just past
            // the visible area.
            int childWidth = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
            left += childWidth;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal drag past the touch slop is taken from the children (row clicks).
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    // Keeps the enclosing list from taking the same gesture as its own scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Following starts from here rather than from downX, so the first followed
                    // move doesn't jump by the slop.
                    lastX = ev.getX();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving left raises the scroll: with scroll 50, lastX 300 and the finger at 260
                // it becomes 90, which is then clamped to 0..menuWidth.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Integer half: with menuWidth 201 the half is 100, so a scroll of 100 closes and
                // 101 opens.
                smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Hides the menu again, animated. */
    public void closeMenu() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the next offset and asks for another draw until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
