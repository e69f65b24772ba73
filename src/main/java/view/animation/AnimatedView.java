/*
 * Pairs a view with its id, read once at construction, and with its layout params and animators.
 */
package view.animation;

import android.view.View;
import android.widget.FrameLayout;

public final class AnimatedView {
  public int viewId;
  public View view;
  public FrameLayout.LayoutParams layoutParams;
  public AnimatorHolder animators;

  public AnimatedView(View view) {
    this.view = view;
    this.viewId = view.getId();
  }
}
