/*
 * Tracks a two-finger rotation and reports it to a listener in steps. processPointerDown starts
 * tracking when a second finger lands and holds off while a finger is in the edge band.
 * processTouch then feeds moves, calling onRotate when pressure holds steady and rebasing the
 * previous event afterwards. getRotation gives the angle turned since that previous event.
 */
package app.gesture3;

import android.content.Context;
import android.view.MotionEvent;

public final class RotationGestureDetector extends BaseGestureDetector {

    public boolean active;

    public final OnRotationListener listener;

    public RotationGestureDetector(Context context, SimpleRotationListener listener) {
        super(context);
        this.listener = listener;
    }

    public final void processTouch(MotionEvent event, int action)
    {
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                updateFromEvent(event);

                // Example: a current pressure of 0.5 over a previous 0.8 gives 0.625, so no
                // callback fires and previousEvent stays. The angle then builds up until a move
                // passes 0.67.
                float scaleFactor = currPressure / prevPressure;
                if (scaleFactor > 0.67f)
                {
                    listener.onRotate(this);

                    // Rebasing after the callback makes the next getRotation measure only the turn
                    // since this move.
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                updateFromEvent(event);
                resetState();
                break;
        }
    }

    public final void processPointerDown(MotionEvent event, int action)
    {
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                // There was a touch that occurred, but it was not an edge touch.
                // Resetting scale and continuing with a regular gesture.
                if (active && !isEdgeTouch(event))
                {
                    active = false;
                    inProgress = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                resetState();
                previousEvent = MotionEvent.obtain(event);
                updateFromEvent(event);
                // An edge touch keeps inProgress false until a later move finds both fingers off
                // the edge.
                active = isEdgeTouch(event);

                if (!active)
                {
                    inProgress = true;
                }
                break;
        }
    }

    public final float getRotation()
    {
        // Gives the degrees turned from the previous finger vector to the current one. For (100,0)
        // and then (0,100) it returns 0 - 90 = -90.
        return (float) ((Math.atan2(prevVectorY, prevVectorX) - Math.atan2(currVectorY, currVectorX)) * 180 / Math.PI);
    }

    public final void resetState()
    {
        if (previousEvent != null)
        {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null)
        {
            currentEvent.recycle();
            currentEvent = null;
        }
        inProgress = false;
        active = false;
    }

    public static class SimpleRotationListener implements OnRotationListener
    {
        public void onRotate(RotationGestureDetector detector)
        {
        }
    }

    public interface OnRotationListener
    {
        void onRotate(RotationGestureDetector detector);
    }
}
