/*
 * Gesture callback that ignores every gesture and reports touch events as unhandled. Every method
 * except onSingleTap is final, so a subclass can react only to single taps.
 */
package com.zalrolix.views.quadavik;

import android.view.MotionEvent;

public class NoOpGestureCallback implements PcuTouchHandler.GestureListener {

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // Returning false leaves the event unconsumed, so it keeps propagating to other handlers.
    return false;
  }

  @Override
  public void onSingleTap(MotionEvent e) {
  }

  @Override
  public final void onDoubleTap(int cellX, int cellY) {
  }

  @Override
  public final void onLongPressShort(MotionEvent e) {
  }

  @Override
  public final void onLongPressLarge(MotionEvent e) {
  }

  @Override
  public final void onLongPressUp(MotionEvent e) {
  }

  @Override
  public final void onFlingLeft() {
  }

  @Override
  public final void onFlingRight() {
  }
}
