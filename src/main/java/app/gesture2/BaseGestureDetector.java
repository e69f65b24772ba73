/*
 * Shared state and helpers for multi-touch detectors. A subclass stores the gesture's first event
 * in startEvent and then calls updateEvents on later events. updateEvents keeps its own copy in
 * lastEvent and recomputes the pressure pair and the vector from pointer 0 to pointer 1 for both
 * events. isEdgeTouch tests whether either of the first two pointers lies within the scaled edge
 * slop of the display.
 */
package app.gesture2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class BaseGestureDetector {
  /**
   * Width in pixels of the border band, scaled for the device by ViewConfiguration.
   */
  public final float   edgeSlop;
  public final Context context;
  public       boolean moved;

  public MotionEvent startEvent;
  public MotionEvent lastEvent;

  public float pressure;
  public float startPressure;
  public float startDx;
  public float startDy;
  public float currentDx;
  public float currentDy;

  public BaseGestureDetector(Context context) {
    this.context = context;
    edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
  }

  /**
   * Returns true when either pointer is in the band; the four branches reduce to firstPointInEdge
   * || secondPointInEdge. With widthPixels 1080 and edgeSlop 24, an x of 1060 exceeds 1056 and
   * counts as an edge touch.
   */
  public final boolean isEdgeTouch(MotionEvent event) {
    final DisplayMetrics dm = context.getResources().getDisplayMetrics();
    float rightSlopBounds = dm.widthPixels - edgeSlop;
    float bottomSlopBounds = dm.heightPixels - edgeSlop;

    float edgeX = event.getRawX();
    float edgeY = event.getRawY();
    float edgeX2 = getRawX(event, 1);
    float edgeY2 = getRawY(event, 1);
    boolean firstPointInEdge = (edgeX < edgeSlop || edgeY < edgeSlop || edgeX > rightSlopBounds ||
        edgeY > bottomSlopBounds);
    final boolean secondPointInEdge;
    if ((edgeX2 < edgeSlop || edgeY2 < edgeSlop || edgeX2 > rightSlopBounds || edgeY2 > bottomSlopBounds)) {
      secondPointInEdge = true;
    } else {
      secondPointInEdge = false;
    }
    boolean returnValue;
    if (firstPointInEdge && secondPointInEdge) {
      returnValue = true;
    } else if (firstPointInEdge) {
      returnValue = true;
    } else if (secondPointInEdge) {
      returnValue = true;
    } else {
      returnValue = false;
    }
    return returnValue;
  }

  /**
   * MotionEvent gives raw screen coordinates only for the primary pointer, so the offset between
   * its raw and view x is added to the requested pointer's view x. An index past the pointer count
   * yields 0.
   */
  public static float getRawX(MotionEvent event, int pointerIndex) {
    float offset = event.getRawX() - event.getX();
    if (pointerIndex < event.getPointerCount()) {
      return event.getX(pointerIndex) + offset;
    }
    return 0f;
  }

  public static float getRawY(MotionEvent event, int pointerIndex) {
    float offset = event.getRawY() - event.getY();
    if (pointerIndex < event.getPointerCount()) {
      return event.getY(pointerIndex) + offset;
    }
    return 0f;
  }

  /**
   * Requires startEvent to be set and both events to carry at least two pointers, since pointer
   * index 1 is read from each. The previous lastEvent is recycled before being replaced, so its
   * pooled object is returned.
   */
  public final void updateEvents(MotionEvent currentEvent) {
    MotionEvent prevEvent = startEvent;
    if (lastEvent != null) {
      lastEvent.recycle();
      lastEvent = null;
    }
    lastEvent = MotionEvent.obtain(currentEvent);
    long timeDelta = currentEvent.getEventTime() - prevEvent.getEventTime();
    pressure = currentEvent.getPressure(currentEvent.getActionIndex());
    startPressure = prevEvent.getPressure(prevEvent.getActionIndex());

    float prevFx = startEvent.getX(0);
    float prevFy = startEvent.getY(0);
    float prevSx = startEvent.getX(1);
    float prevSy = startEvent.getY(1);
    // Previous
    startDx = prevSx - prevFx;
    startDy = prevSy - prevFy;

    float currFx = currentEvent.getX(0);
    float currFy = currentEvent.getY(0);
    float currSx = currentEvent.getX(1);
    float currSy = currentEvent.getY(1);
    // Current
    currentDx = currSx - currFx;
    currentDy = currSy - currFy;
  }
}
