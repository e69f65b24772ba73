/*
 * Turns a held press on a view into a long-click callback on a given TextView. Touch down
 * schedules the callback on the handler. Moving more than 50 pixels away, lifting, or cancelling
 * removes it. All touch events are consumed.
 */
package app.sylenia.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class LongPressTouchListener implements View.OnTouchListener {
    public final Handler handler;
    public final long longPressDelayMs;
    public Runnable longPressTask;
    public int downX, downY;

    public LongPressTouchListener(final Handler handler,
                                  final View.OnLongClickListener callback,
                                  final TextView target) {
        this.handler = handler;
        // The long press needs 5 seconds (5000 ms) of holding, far longer than the platform's
        // usual long-press timeout.
        this.longPressDelayMs = 5 * 1000L;

        this.longPressTask = () -> callback.onLongClick(target);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int currentX = (int) event.getX(), currentY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any pending task is removed first, so a second down cannot leave two callbacks
                // queued.
                handler.removeCallbacks(longPressTask);

                downX = currentX;
                downY = currentY;
                handler.postDelayed(longPressTask, longPressDelayMs);
                break;

            case MotionEvent.ACTION_MOVE:
                // The tolerance is 50 pixels on each axis, measured from the down point. A down at
                // (100, 100) followed by a move to (160, 110) gives an x distance of 60, so the
                // task is cancelled.
                if (Math.abs(downX - currentX) > 50 || Math.abs(downY - currentY) > 50) {
                    handler.removeCallbacks(longPressTask);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                break;
        }
        // Returning true consumes every event, so the view's own touch handling, including normal
        // clicks, does not receive them.
        return true;
    }
}
