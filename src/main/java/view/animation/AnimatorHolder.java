/*
 * Wraps one AnimatorSet; AnimatedView keeps one in its animators field.
 */
package view.animation;

import android.animation.AnimatorSet;

public final class AnimatorHolder {
  public AnimatorSet animatorSet;
}
