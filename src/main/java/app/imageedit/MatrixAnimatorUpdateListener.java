/*
 * Per-frame ValueAnimator listener that rebuilds the target view's image matrix from the animated
 * fraction. It translates by that fraction of (dx, dy), scales by MessageBuilder.lerp of
 * startScale and 1 around the pivot shifted by the same offset, then preConcats baseMatrix. It
 * sets the source view to MATRIX scale type around the update, and it neither rotates nor applies
 * an end matrix.
 */
package app.imageedit;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ImageView;

import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

import text.MessageBuilder;
import app.log.Logger;

public final class MatrixAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final float dx;
    public final float dy;
    public final float startScale;
    public final PointF pivot;
    public final Matrix baseMatrix;
    public final CALImageTouchView sourceView;
    public final CALImageTouchView targetView;

    public MatrixAnimatorUpdateListener(CALImageTouchView sourceView, float dx, float dy, float startScale, PointF pivot, Matrix baseMatrix, CALImageTouchView targetView) {
        this.sourceView = sourceView;
        this.dx = dx;
        this.dy = dy;
        this.startScale = startScale;
        this.pivot = pivot;
        this.baseMatrix = baseMatrix;
        this.targetView = targetView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The fraction already includes the animator's own interpolator, so no further easing is
        // done here; with dx 40 and fraction 0.5 the horizontal offset is 20.
        float fraction = animation.getAnimatedFraction();
        float dxx = this.dx * fraction;
        float dyy = this.dy * fraction;

        Matrix adjust = new Matrix();
        adjust.postTranslate(dxx, dyy);
        float scale = startScale, toScale = 1f;
        adjust.postScale(MessageBuilder.lerp(scale, toScale, fraction, 1), MessageBuilder.lerp(scale, toScale, fraction, 1),
                pivot.x + dxx, pivot.y + dyy);
        adjust.preConcat(this.baseMatrix);
        sourceView.setScaleType(ImageView.ScaleType.MATRIX);
        targetView.setImageMatrix(adjust);

        float[] values = new float[] {
                0.f, 0.f
        };
        adjust.mapPoints(values);
        Logger.d("adjust-top", values[0] + "," + values[1]);

        sourceView.setScaleType(ImageView.ScaleType.MATRIX);
    }
}
