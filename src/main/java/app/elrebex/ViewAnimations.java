/*
 * Static helpers that build a scale or translate animation from raw parameters, apply the duration
 * and fill-after setting, start it on the view, and optionally forward its callbacks to a caller's
 * listener. Both methods share the same shape. Only the translate helper sets an
 * accelerate-decelerate interpolator, while scaling keeps the default.
 */
package app.elrebex;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class ViewAnimations {
    /**
     * Pivot types and values follow ScaleAnimation. For example, Animation.RELATIVE_TO_SELF with
     * 0.5f scales around the view's centre. A fillAfter of true keeps the end scale after the
     * animation stops.
     */
    public static void doScaleAnimation(View view, int duration, boolean fillAfter, float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, final Animation.AnimationListener listener) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration((long) duration);
        animation.setFillAfter(fillAfter);
        view.startAnimation(animation);
        // A null listener leaves the animation with no listener at all.
        if (listener != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                    listener.onAnimationRepeat(animation);
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                    listener.onAnimationStart(animation);
                }
            });
        }
    }

    /**
     * Each position is a type plus a value, as in TranslateAnimation. For example,
     * RELATIVE_TO_SELF with 1.0f means one view width or height. The millisecond duration is
     * widened to long.
     */
    public static void doTranslateAnimation(View view, int duration, boolean fillAfter, int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue, final Animation.AnimationListener listener) {
        Animation animation = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        animation.setDuration((long) duration);
        animation.setFillAfter(fillAfter);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animation);
        if (listener != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                    listener.onAnimationRepeat(animation);
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                    listener.onAnimationStart(animation);
                }
            });
        }
    }
}
