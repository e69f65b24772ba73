/*
 * Detects a press held for five seconds. On touch-down it schedules a LongClickRunnable on the
 * Handler, and lifting, cancelling or moving too far removes the task before it fires. The
 * touch-down position is kept in lastX and lastY for the movement check.
 */
package app.listeners;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class LongPressTouchListener implements View.OnTouchListener {
    public int lastX;
    public int lastY;
    public LongClickRunnable longPressTask;
    public final Handler handler;
    public final long longPressDelay;

    public LongPressTouchListener(Handler handler, PromoLongClickListener listener, TextView textView) {
        this.handler = handler;
        this.longPressDelay = 5000L;
        this.longPressTask = new LongClickRunnable(listener, textView, 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            // Any pending task is removed first, so only one is queued at a time.
            case 0:
                handler.removeCallbacks(longPressTask);
                lastX = x;
                lastY = y;
                handler.postDelayed(longPressTask, longPressDelay);
                break;
            // Case 0 is ACTION_DOWN, 1 is ACTION_UP, 2 is ACTION_MOVE and 3 is ACTION_CANCEL.
            // Lifting early or a cancelled gesture cancels the task.
            case 1:
            case 3:
                handler.removeCallbacks(longPressTask);
                break;
            case 2:
                // The threshold is 50 pixels per axis from the touch-down point; for example, down
                // at (100,100) then a move to (151,100) cancels, while (150,100) does not.
                if (Math.abs(lastX - x) > 50 || Math.abs(lastY - y) > 50) {
                    handler.removeCallbacks(longPressTask);
                }
                break;
        }
        return true;
    }
}
