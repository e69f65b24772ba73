/*
 * Factory for linear ValueAnimators that move one view property between two floats over a duration
 * in milliseconds. Each method returns an unstarted animator, or null when the view is null. On
 * each frame the caller's optional listener runs first and the property is set after, so the
 * listener sees each value before it is applied. getAnimatorTranslateParam computes the offsets
 * that move one layout box onto another.
 */
package view.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public final class ViewAnimations {

  public static ValueAnimator translateX(View view, int i, float from, float to, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
    if (view == null) {
      return null;
    }
    // Linear interpolation moves the value at a constant rate: from 0 to 100 over 200 ms gives
    // about 50 at 100 ms.
    ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{from, to});
    ofFloat.setInterpolator(new LinearInterpolator());
    // The int duration is widened to long, and a negative value makes setDuration throw
    // IllegalArgumentException.
    ofFloat.setDuration((long) i);
    ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        ValueAnimator.AnimatorUpdateListener onUpdateListener = animatorUpdateListener;
        if (onUpdateListener != null) {
          onUpdateListener.onAnimationUpdate(valueAnimator);
        }
        view.setTranslationX(floatValue);
      }
    });
    return ofFloat;
  }

  public static ValueAnimator translateY(View view, int i, float from, float to, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
    if (view == null) {
      return null;
    }
    ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{from, to});
    ofFloat.setInterpolator(new LinearInterpolator());
    ofFloat.setDuration((long) i);
    ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        ValueAnimator.AnimatorUpdateListener onUpdateListener = animatorUpdateListener;
        if (onUpdateListener != null) {
          onUpdateListener.onAnimationUpdate(valueAnimator);
        }
        view.setTranslationY(floatValue);
      }
    });
    return ofFloat;
  }

  public static ValueAnimator scale(View view, int i, float from, float to, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
    if (view == null) {
      return null;
    }
    ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{from, to});
    ofFloat.setInterpolator(new LinearInterpolator());
    ofFloat.setDuration((long) i);
    ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        ValueAnimator.AnimatorUpdateListener onUpdateListener = animatorUpdateListener;
        if (onUpdateListener != null) {
          onUpdateListener.onAnimationUpdate(valueAnimator);
        }
        // One value drives both axes, so the scaling is always uniform.
        view.setScaleX(floatValue);
        view.setScaleY(floatValue);
      }
    });
    return ofFloat;
  }

  public static ValueAnimator alpha(View view, int i, float from, float to, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
    if (view == null) {
      return null;
    }
    ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{from, to});
    ofFloat.setInterpolator(new LinearInterpolator());
    ofFloat.setDuration((long) i);
    ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        ValueAnimator.AnimatorUpdateListener onUpdateListener = animatorUpdateListener;
        if (onUpdateListener != null) {
          onUpdateListener.onAnimationUpdate(valueAnimator);
        }
        view.setAlpha(floatValue);
      }
    });
    return ofFloat;
  }

  /**
   * Unlike the others, it sets no view property itself and also returns null when the listener is
   * null; the view is checked but never changed.
   */
  public static ValueAnimator customAnimate(View view, int i, float from, float to, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
    if (view == null || animatorUpdateListener == null) {
      return null;
    }
    ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{from, to});
    ofFloat.setInterpolator(new LinearInterpolator());
    ofFloat.setDuration((long) i);
    ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        animatorUpdateListener.onAnimationUpdate(valueAnimator);
      }
    });
    return ofFloat;
  }

  /**
   * Pixel offsets filled by getAnimatorTranslateParam; both start at zero.
   */
  public static final class TranslateParams {
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
  }

  /**
   * Offset that makes the source box, once scaled to the destination size about its centre, line
   * up with the destination: the margin difference minus half the size lost by scaling. Example:
   * source left 0 and width 200, destination left 100 and width 100 give 100 - (1 - 0.5) * 200 / 2
   * = 50. Returns null when either argument is null, and a zero source width or height gives NaN.
   */
  public static TranslateParams getAnimatorTranslateParam(FrameLayout.LayoutParams src, FrameLayout.LayoutParams dest) {
    if (src == null || dest == null) {
      return null;
    }
    TranslateParams translateParams = new TranslateParams();
    translateParams.offsetX = ((float) (dest.leftMargin - src.leftMargin)) - ((1.0f - (((float) dest.width) / ((float) src.width))) * ((float) src.width)) / 2.0f;
    translateParams.offsetY = ((float) (dest.topMargin - src.topMargin)) - ((1.0f - (((float) dest.height) / ((float) src.height))) * ((float) src.height)) / 2.0f;
    return translateParams;
  }
}
