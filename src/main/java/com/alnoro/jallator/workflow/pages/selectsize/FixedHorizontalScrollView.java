/*
 * A horizontal scroll view that debounces scrolling. Each scroll change cancels the pending timer
 * and schedules a ScrollSettleTask with the new and old horizontal offsets 100 ms later, so the
 * task runs only once scrolling pauses. Touch-up events go to the listener, and the timer is
 * cancelled when the view is detached.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.Timer;

import app.log.Logger;

public class FixedHorizontalScrollView extends HorizontalScrollView {

    public ScrollEndListener endScrollListener;
    public Timer scrollTimer=new Timer();
    public MotionEvent lastEvent;


    public FixedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 滑动到指定位置自动触发
     */
    public interface ScrollEndListener{
        void onTouchUp();
        void onItemChanged(int scrollX);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A cancelled Timer cannot take new tasks, so a fresh one is created on each change. The
        // task runs on that Timer's background thread.
        cancelScrollTimer();
        try {
            scrollTimer=new Timer();
            scrollTimer.schedule(new ScrollSettleTask(this,l,oldl),100);
        }catch (Exception e){

        }catch (OutOfMemoryError error){

        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The listener gets touch-up before super handles the event, which may start a fling and
        // more scroll changes.
        lastEvent=event;
        Logger.d("test","event = " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Logger.d("test","up");
            if(endScrollListener!=null){
                endScrollListener.onTouchUp();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Cancels and purges any pending task. The finally block always clears the field, so the next
     * scroll change starts a new Timer.
     */
    public final void cancelScrollTimer(){
        try {
            if(scrollTimer!=null){
                scrollTimer.cancel();
                scrollTimer.purge();
            }
        }catch (Exception e){

        }catch (OutOfMemoryError error){

        }finally {
            scrollTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops a pending task from running after the view has left the window.
        cancelScrollTimer();
        super.onDetachedFromWindow();
    }

    public void setOnEndScrollListener(ScrollEndListener scrollEndListener){
        endScrollListener = scrollEndListener;
    }

}
