/*
 * Turns two-finger motion into rotation of an ImageTouchView. onPointerChange starts a gesture on
 * a second pointer down by storing startEvent. On each move, onTouch measures the angle between
 * the start and current finger vectors and subtracts it from the view's mRotationDegrees. It then
 * makes the current event the new start, so each step adds only the change since the last accepted
 * frame.
 */
package app.gesture2;

import android.content.Context;
import android.view.MotionEvent;

import com.zalrolix.fplib.workflow.edit.ImageTouchView;

/**
 * Minimal pressure at 67%
 */
public final class TwoFingerRotateDetector extends BaseGestureDetector {
  public final RotationListener listener;
  public boolean active;

  public TwoFingerRotateDetector(Context context, ImageTouchView.RotateGestureListener rotationListener) {
    super(context);
    listener = rotationListener;
  }

  public final void onTouch(MotionEvent event, int touchMovePhase) {
    switch (touchMovePhase) {
      case MotionEvent.ACTION_MOVE:
        updateEvents(event);
        // Moves whose pressure has dropped to 67% of the start or below are skipped and leave
        // startEvent in place. For a start vector (1,0) and a current vector (0,1), atan2 gives 0
        // and pi/2, so the value is -90 and mRotationDegrees grows by 90.
        if (pressure / startPressure > 0.67f) {
          float fullRotationDegrees = (float) ((Math.atan2(startDy, startDx) - Math.atan2(currentDy, currentDx)) * 180.0d / Math.PI);
          ((ImageTouchView.RotateGestureListener) listener).imageTouchView.mRotationDegrees -= fullRotationDegrees;
          startEvent.recycle();
          startEvent = MotionEvent.obtain(event);
        }
        break;

      case MotionEvent.ACTION_POINTER_UP:
        updateEvents(event);
        reset();
        break;

      case MotionEvent.ACTION_CANCEL:
        reset();
        break;
    }
  }

  public final void onPointerChange(MotionEvent event, int touchMovePhase) {
    switch (touchMovePhase) {
      case MotionEvent.ACTION_MOVE:
        if (active) {
          active = isEdgeTouch(event);
          if (!active) {
            moved = true;
          }
        }
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        // Any earlier gesture's events are recycled first, so the new start does not leak a pooled
        // MotionEvent.
        reset();
        startEvent = MotionEvent.obtain(event);
        updateEvents(event);
        active = isEdgeTouch(event);
        if (!active) {
          moved = true;
        }
        break;
    }
  }

  @SuppressWarnings("WeakerAccess") public interface RotationListener {
  }

  public static class NoOpRotationListener
      implements RotationListener {
  }

  /**
   * Recycles and clears both stored events and both flags; onTouch calls it on pointer up and on
   * cancel.
   */
  public final void reset() {
    if (startEvent != null) {
      startEvent.recycle();
      startEvent = null;
    }
    if (lastEvent != null) {
      lastEvent.recycle();
      lastEvent = null;
    }
    moved = false;
    active = false;
  }
}
