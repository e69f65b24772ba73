/*
 * View geometry helpers: a fit-center scale, mapping an adapter position to its visible child, and
 * shifting a touch event into a child's coordinates.
 */
package app.util6;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.math.BigDecimal;

public final class ViewUtils {


  public static float getScaleForFitCenter(float portViewWidth, float portViewHeight, float imageWidth, float imageHeight) {

    float scale;

    // A zero dimension returns 1 instead of dividing by zero. Example: a 100 by 200 view and a 50
    // by 50 image give view ratio 2 above image ratio 1, so scale is 100 / 50 = 2.
    if (portViewWidth == 0 || portViewHeight == 0 || imageWidth == 0 || imageHeight == 0) {
      return 1;
    }

    BigDecimal imageAngle = new BigDecimal(portViewHeight / portViewWidth);
    BigDecimal imageArea = new BigDecimal(imageHeight / imageWidth);

    if (imageAngle.compareTo(imageArea) > 0) {
      scale = portViewWidth / imageWidth;
    }
    else {
      scale = portViewHeight / imageHeight;
    }

    return scale;
  }


  public static View getChildAtPosition(final AdapterView adapterView, final int position) {
    // Children are indexed from the first visible position, so positions scrolled off screen
    // return null.
    final int index = position - adapterView.getFirstVisiblePosition();
    if (index >= 0 && index < adapterView.getChildCount()) {
      return adapterView.getChildAt(index);
    }
    else {
      return null;
    }
  }

  public static MotionEvent transformEventForChildren(final MotionEvent event, final View parent, final View child) {
    // obtain makes a copy, so the original event is left unchanged and the caller owns the
    // returned one.
    final MotionEvent _event = MotionEvent.obtain(event);
    _event.offsetLocation(parent.getScrollX() - child.getLeft(), parent.getScrollY() - child.getTop());
    return _event;
  }
}
