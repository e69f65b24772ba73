/*
 * Reports when the user has lifted a finger and the tab strip stops scrolling. Touches are copied
 * into a shared field. Each scroll change restarts a 100 ms timer via checkAgain, which calls the
 * listener with the latest scroll x once a lift is seen. It also labels tabs by index, and maps
 * between tab indexes and pixel offsets by summing tab widths.
 */
package com.zalrolix.fplib.workflow.selectphoto.viewpagerindicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.viewpagerindicator.IconTitlePageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import app.log.Logger;

public class FPTabPageIndicator extends IconTitlePageIndicator {

    private Timer ntimer = new Timer();
    private OnTabPageEndScrollListener mOnEndScrollListener;
    /**
     * Copy of the last touch event, read from the timer thread; set to null after the end-scroll
     * callback so one lift triggers it once.
     */
    private MotionEvent event;

    public interface OnTabPageEndScrollListener {
        void onEndScroll(FPTabPageIndicator tabPageIndicator, int position);
    }

    public FPTabPageIndicator(Context context) {
        super(context);
    }

    public FPTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Labels each tab inside an IcsLinearLayout child with its index there, e.g. the third tab
        // gets PhotoSource_2.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof IcsLinearLayout) {
                for (int j = 0; j < ((IcsLinearLayout) childView).getChildCount(); j++) {
                    View tview = ((IcsLinearLayout) childView).getChildAt(j);
                    tview.setContentDescription("PhotoSource_" + j);
                }
            }
        }
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Runs on every scroll step, so the pending 100 ms check keeps being pushed back while
        // scrolling continues.
        checkAgain(x, oldx);
        super.onScrollChanged(x, y, oldx, oldy);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // A copy is kept because the framework may recycle evt after dispatch.
        event = MotionEvent.obtain(evt);
        Logger.d("test", "event = " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_UP)
            Logger.d("test", "up");
        return super.onTouchEvent(evt);
    }

    public synchronized void checkAgain(final int x, final int oldx) {
        try {
            if (ntimer != null) {
                ntimer.cancel();
                ntimer.purge();
                // A cancelled timer cannot take new tasks
                ntimer = null;
            }
            if (ntimer == null) {
                ntimer = new Timer();
            }

            ntimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Fires only once the last touch was a lift; otherwise it re-arms itself every
                    // 100 ms, stopping only when x is 0.
                    if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                        event = null;
                        if (mOnEndScrollListener != null) {
                            mOnEndScrollListener.onEndScroll(FPTabPageIndicator.this, x);
                        }
                    } else {
                        if (x != 0) {
                            checkAgain(x, oldx);
                        }
                    }
                }
            }, 100);
        } catch (Exception ee) {

        }

    }

    public void setOnEndScrollListener(OnTabPageEndScrollListener Listener) {
        mOnEndScrollListener = Listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (this) {
            if (ntimer != null) {
                ntimer.cancel();
                ntimer = null;
            }
        }
        super.onDetachedFromWindow();
    }

    public int getCurrentLeftPos(int index) {
        int width = 0;
        // Left edge of a tab as the sum of the widths before it, e.g. widths 100, 120, 80 and
        // index 2 give 220.
        for (int i = 0; i < index; i++) {
            width = width + getImageViewWidth(i);
        }
        return width;
    }

    public int getIndexByPosition(int pos) {
        int width = 0;
        int count = getChildCount();
        if (count > 0 && getChildAt(0) instanceof IcsLinearLayout) {
            count = ((IcsLinearLayout) getChildAt(0)).getChildCount();
        }
        for (int i = 0; i < count; i++) {
            width = width + getImageViewWidth(i);
            // First tab whose right edge passes pos, e.g. widths 100, 120, 80 and pos 150 give 1;
            // pos past the total falls back to 0.
            if (width > pos) {
                return i;
            }
        }
        return 0;
    }
}
