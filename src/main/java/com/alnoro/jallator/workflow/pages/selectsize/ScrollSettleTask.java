/*
 * Timer task that polls every 100 ms until the scroll view's last event is ACTION_UP. It then
 * reports the position to the end-scroll listener and cancels the timer. Until then, each run
 * cancels the current timer and schedules a new task with the same values.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public final class ScrollSettleTask extends TimerTask {
    public final int offset;
    public final int position;
    public final FixedHorizontalScrollView scrollView;

    public ScrollSettleTask(FixedHorizontalScrollView scrollView, int position, int offset) {
        this.scrollView = scrollView;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public void run() {
        MotionEvent motionEvent = this.scrollView.lastEvent;
        if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (this.scrollView.endScrollListener != null) {
                this.scrollView.endScrollListener.onItemChanged(this.position);
                // The timer is cancelled only after the listener has been told. With no listener
                // set, the task just stops without rescheduling.
                this.scrollView.cancelScrollTimer();
                return;
            }
            return;
        }
        try {
            // If cancelling throws, the error is printed and polling stops.
            this.scrollView.cancelScrollTimer();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Check again later until the finger is lifted.
        try {
            Timer timer = new Timer();
            // The new Timer is stored in scrollTimer before scheduling, so a later
            // cancelScrollTimer reaches the newest timer. The offset value is passed along
            // unchanged and is not read here.
            this.scrollView.scrollTimer = timer;
            timer.schedule(new ScrollSettleTask(this.scrollView, this.position, this.offset), 100L);
        } catch (Exception | OutOfMemoryError e) {
        }
    }
}
