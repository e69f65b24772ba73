/*
 * Holds the shared state of two-finger gesture detection: a copied current event, the previous
 * event, the pressure at each, and the vector from pointer 0 to pointer 1 in both. Subclasses set
 * previousEvent, call updateFromEvent on each step to refresh the current values, and ask
 * isEdgeTouch whether either finger sits in the edge band. The getRawX and getRawY helpers give
 * screen coordinates for any pointer.
 */
package app.gesture3;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base class for Gesture Detectors.
 */
public abstract class BaseGestureDetector
{
    public boolean inProgress;

    public MotionEvent previousEvent;
    public MotionEvent currentEvent;
    public float currPressure;
    public float prevPressure;
    public float currVectorX, currVectorY;
    public float prevVectorX, prevVectorY;

    public final Context context;
    public final float edgeSlop;

    public BaseGestureDetector(Context context)
    {
        this.context = context;
        ViewConfiguration config = ViewConfiguration.get(context);
        // Edge slop in pixels, scaled for the device by ViewConfiguration.
        edgeSlop = config.getScaledEdgeSlop();
    }

    /**
     * A pointer counts as an edge touch when it lies within edgeSlop of any screen side, and the
     * returned expression reduces to either pointer being in that band. With a single pointer, the
     * second pointer's coordinates come back as 0, which lies in the band whenever edgeSlop is
     * positive.
     */
    public final boolean isEdgeTouch(MotionEvent event)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float xLeft = edgeSlop;
        float xRight = metrics.widthPixels - edgeSlop;
        float yTop = edgeSlop;
        float yBottom = metrics.heightPixels - edgeSlop;

        float x0 = event.getRawX();
        float y0 = event.getRawY();
        float x1 = getRawX(event, 1);
        float y1 = getRawY(event, 1);

        boolean pointer0InBounds = (x0 < xLeft || x0 > xRight || y0 < yTop || y0 > yBottom);
        boolean pointer1InBounds = (x1 < xLeft || x1 > xRight || y1 < yTop || y1 > yBottom);
        return (pointer0InBounds && pointer1InBounds) || pointer0InBounds || pointer1InBounds;
    }

    /**
     * Converts a pointer to screen coordinates by adding the offset between pointer 0's raw and
     * local X. For example, raw 500 and local 300 give an offset of 200, so a local 120 becomes
     * 320. Returns 0 for an index beyond the pointer count.
     */
    public static float getRawX(MotionEvent event, int pointerIndex)
    {
        float offset = event.getRawX() - event.getX();
        if(pointerIndex < event.getPointerCount()){
            return event.getX(pointerIndex) + offset;
        }
        return 0f;
    }

    public static float getRawY(MotionEvent event, int pointerIndex)
    {
        float offset = event.getRawY() - event.getY();
        if(pointerIndex < event.getPointerCount()){
            return event.getY(pointerIndex) + offset;
        }
        return 0f;
    }

    /**
     * Needs previousEvent set, and both events must carry at least two pointers because index 1 is
     * read from each. The old copy in currentEvent is recycled before a fresh copy is stored,
     * while previousEvent is only read here and never replaced.
     */
    public final void updateFromEvent(MotionEvent event)
    {
        MotionEvent previousEvent = this.previousEvent;
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        currentEvent = MotionEvent.obtain(event);

        long timeDelta = event.getEventTime() - previousEvent.getEventTime();
        currPressure = event.getPressure(event.getActionIndex());
        prevPressure = previousEvent.getPressure(previousEvent.getActionIndex());

        // Previous
        MotionEvent prev = this.previousEvent;
        float px0 = prev.getX(0);
        float py0 = prev.getY(0);
        float px1 = prev.getX(1);
        float py1 = prev.getY(1);
        prevVectorX = px1 - px0;
        prevVectorY = py1 - py0;

        // Current
        MotionEvent cur = event;
        float cx0 = cur.getX(0);
        float cy0 = cur.getY(0);
        float cx1 = cur.getX(1);
        float cy1 = cur.getY(1);
        currVectorX = cx1 - cx0;
        currVectorY = cy1 - cy0;
    }
}
