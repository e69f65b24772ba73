/*
 * Turns two-finger movement into rotation of a CALImageTouchView. On each accepted move it
 * measures how far the line between the first two pointers has turned and applies that angle to
 * the view's rotation field. onPointerAction must see ACTION_POINTER_DOWN first, because that
 * stores the baseline previousEvent that updateTouchPoints reads. It also tracks whether the
 * gesture began at a screen edge, and pointer-up and cancel recycle both stored events through
 * reset.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

public final class RotationGestureDetector extends TwoPointerTouchTracker {
	public final RotationListener listener;
	/**
	 * True while the pointers have stayed inside the edge margin since the second pointer went
	 * down.
	 */
	public boolean edgeStart;
	
	
	public static class EmptyRotationListener implements RotationListener {		
	}
	
	public interface RotationListener {
	}

	public RotationGestureDetector(Context context, CALImageTouchView.ScaleGestureListener listener) {
		super(context);
		this.listener = listener;
	}
	
	public final void onTouchAction(MotionEvent currentEvent, int action) {
		switch (action) {
			case MotionEvent.ACTION_POINTER_UP: {
				updateTouchPoints(currentEvent);
				reset();
			}
			break;
			
			case MotionEvent.ACTION_MOVE: {
				updateTouchPoints(currentEvent);
				// A move whose pressure falls below 67% of the baseline's is skipped without
				// advancing the baseline, so the next accepted move measures the whole turn since
				// the last applied one.
				if (currentPressure / previousPressure > 0.67F) {
					CALImageTouchView photoView = ((CALImageTouchView.ScaleGestureListener) listener).outer;
					// Angle change between the previous and the current pointer span, in degrees.
					float newRotation = (float) ((Math.atan2(prevSpanY, prevSpanX) - Math
							.atan2(spanY, spanX)) * 180 / Math.PI);
					// Example: a span of (1,0) before and (0,1) now gives 0 - 90 = -90, so
					// rotation grows by 90 degrees.
					photoView.rotation -= newRotation;
					previousEvent.recycle();
					previousEvent = MotionEvent.obtain(currentEvent);
				}
			}
			break;
			
			case MotionEvent.ACTION_CANCEL: {
				reset();
			}
			break;
		}
	}

	public final void onPointerAction(MotionEvent currentEvent, int action) {
		switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN: {
				reset();
				previousEvent = MotionEvent.obtain(currentEvent);
				updateTouchPoints(currentEvent);
				// If the pointers start away from an edge, edgeCancelled is set at once and stays
				// set until the next reset.
				edgeStart = isEdgeTouch(currentEvent);
				if (!edgeStart) {
					edgeCancelled = true;
				}
			}
			break;
			
			case MotionEvent.ACTION_MOVE: {
				if (edgeStart) {
					edgeStart = isEdgeTouch(currentEvent);
					if (!edgeStart) {
						edgeCancelled = true;
					}
				}
			}
			break;
		}
	}

	public final void reset() {
		if (previousEvent != null) {
			previousEvent.recycle();
			previousEvent = null;
		}

		if (currentEvent != null) {
			currentEvent.recycle();
			currentEvent = null;
		}

		edgeCancelled = false;
		edgeStart = false;
	}
}
