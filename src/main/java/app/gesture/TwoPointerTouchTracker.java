/*
 * Holds the shared two-pointer state for gesture detectors: copies of the previous and current
 * MotionEvent, the pressure at each event's action index, and the vector from pointer 0 to pointer
 * 1 in both events. A subclass stores previousEvent first, then calls updateTouchPoints on each
 * event to refresh the spans. It can also test the pointers against a margin of edgeSlop pixels
 * around the display.
 */
package app.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoPointerTouchTracker {

    public final Context context;
    /**
     * Edge margin in pixels, scaled for the device's density by ViewConfiguration.
     */
    public final float edgeSlop;

    // Current motion event.
    public MotionEvent currentEvent;
    // Previous motion event.
    public MotionEvent previousEvent;

    public float currentPressure;
    public float previousPressure;

    /**
     * Each span is pointer 1 minus pointer 0 in view coordinates; the prev values come from
     * previousEvent.
     */
    public float spanX;
    public float spanY;
    public float prevSpanY;
    public float prevSpanX;

    public boolean edgeCancelled;

    public TwoPointerTouchTracker(Context context) {
        this.context = context;
        final ViewConfiguration config = ViewConfiguration.get(context);
        edgeSlop = config.getScaledEdgeSlop();
    }

    /**
     * Estimates a pointer's screen X by adding pointer 0's raw-minus-local offset to that
     * pointer's local X. For example, raw 300 and local 100 give an offset of 200, so pointer 1 at
     * local 150 maps to 350. Returns 0 when the event has no pointer at that index.
     */
    public static float getRawX(MotionEvent event, int pointerIndex) {
        final float offset = event.getRawX() - event.getX();
        if (pointerIndex < event.getPointerCount()) {
            return offset + event.getX(pointerIndex);
        } else {
            return 0;
        }
    }

    public static float getRawY(MotionEvent event, int pointerIndex) {
        final float offset = event.getRawY() - event.getY();
        if (pointerIndex < event.getPointerCount()) {
            return offset + event.getY(pointerIndex);
        } else {
            return 0;
        }
    }

    // True if either of the first two pointers lies within the edge slop of the screen.
    public final boolean isEdgeTouch(MotionEvent event) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float edge = edgeSlop;
        final float right = metrics.widthPixels - edge;
        final float bottom = metrics.heightPixels - edge;
        final float x0 = event.getRawX();
        final float y0 = event.getRawY();
        final float x1 = getRawX(event, 1);
        final float y1 = getRawY(event, 1);
        // With a width of 1080 and an edge of 24, right is 1056, so a pointer at x 1060 counts as
        // an edge touch. With only one pointer down, the second position reads as 0 and so also
        // counts.
        boolean p0 = x0 < edge || y0 < edge || x0 > right || y0 > bottom;
        boolean p1 = x1 < edge || y1 < edge || x1 > right || y1 > bottom;
        if ((p0 && p1) || p0 || p1) {
            return true;
        }

        return false;
    }

    /**
     * Requires previousEvent to be set and both events to carry at least two pointers, since it
     * reads pointer index 1 from each.
     */
    public final void updateTouchPoints(MotionEvent currentEvent) {
        final MotionEvent previousEvent = this.previousEvent;

        // The old copy is recycled before a new copy is taken, so only one current event is held
        // at a time.
        if (this.currentEvent != null) {
            this.currentEvent.recycle();
            this.currentEvent = null;
        }
        this.currentEvent = MotionEvent.obtain(currentEvent);

        currentEvent.getEventTime();
        previousEvent.getEventTime();

        this.currentPressure = currentEvent.getPressure(currentEvent.getActionIndex());
        this.previousPressure = previousEvent.getPressure(previousEvent.getActionIndex());

        float px0 = previousEvent.getX(0);
        float py0 = previousEvent.getY(0);
        float px1 = previousEvent.getX(1);
        float py1 = previousEvent.getY(1);
        this.prevSpanX = px1 - px0;
        this.prevSpanY = py1 - py0;

        float cx0 = currentEvent.getX(0);
        float cy0 = currentEvent.getY(0);
        final float cx1 = currentEvent.getX(1);
        final float cy1 = currentEvent.getY(1);
        this.spanX = cx1 - cx0;
        this.spanY = cy1 - cy0;
    }
}
