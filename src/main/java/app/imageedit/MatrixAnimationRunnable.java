/*
 * Drives a 300 ms matrix animation by posting itself back to the target view until it finishes.
 * Each run turns the time since startTime into progress and eases it through the interpolator. It
 * then builds a matrix that translates by that share of (dx, dy), scales by MessageBuilder.lerp of
 * startScale and 1 around the pivot shifted by the same offset, and rotates if rotation is
 * nonzero. All of this goes on top of baseMatrix. Before the end it applies this matrix and posts
 * itself again; on the last run it applies endMatrix and clears the source view's animating flag.
 */
package app.imageedit;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

import text.MessageBuilder;
import app.log.Logger;

public final class MatrixAnimationRunnable implements Runnable {

    public final CALImageTouchView view;
    public final Interpolator interpolator;
    public final long startTime;
    public final float dx;
    public final float dy;
    public final float startScale;
    public final PointF pivot;
    public final float rotation;
    public final boolean reset;
    public final Matrix baseMatrix;
    public final Matrix endMatrix;
    public final CALImageTouchView targetView;

    public final Animation.AnimationListener endListener;

    public MatrixAnimationRunnable(CALImageTouchView sourceView, long startTime, AccelerateDecelerateInterpolator interpolator, float dx, float dy, float startScale, PointF pivot, float rotation, Matrix baseMatrix, CALImageTouchView targetView, boolean reset, Matrix endMatrix) {
        this.view = sourceView;
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.dx = dx;
        this.dy = dy;
        this.startScale = startScale;
        this.pivot = pivot;
        this.rotation = rotation;
        this.baseMatrix = baseMatrix;
        this.targetView = targetView;
        this.reset = reset;
        this.endMatrix = endMatrix;

        this.endListener = null;
    }
    @Override
    public final void run() {
        // The animation lasts 300 ms
        float progress = Math.min(1F, (System.currentTimeMillis() - startTime) / 300F);
        float t = interpolator.getInterpolation(progress);
        float currentX = t * dx, currentY = t * dy;

        Matrix adjust = new Matrix();
        adjust.postTranslate(currentX, currentY);
        float scale = startScale, toScale = 1f;
        adjust.postScale(MessageBuilder.lerp(scale, toScale, t, 1), MessageBuilder.lerp(scale, toScale, t, 1),
                pivot.x + currentX, pivot.y + currentY);
        if (this.rotation != 0) {
            adjust.postRotate(t * this.rotation, currentX + this.pivot.x, currentY + this.pivot.y);
        }

        // preConcat makes baseMatrix act first, so this frame's translate, scale and rotate are
        // applied on top of the image's starting transform.
        adjust.preConcat(this.baseMatrix);
        if (progress < 1) {
            targetView.applyMatrix(adjust, true, reset);
            targetView.post(this);
        }
        else {
            // The last frame sets endMatrix directly instead of the eased matrix, so the end state
            // is exactly the given target.
            targetView.applyMatrix(this.endMatrix, false, this.reset);
            targetView.invalidate();
            view.animating = false;
        }

        float[] values = new float[] {
                0.f, 0.f
        };
        adjust.mapPoints(values);
        Logger.d("adjust-top", values[0] + "," + values[1]);

        if (!view.animating) {
            if (this.endListener != null) {
                this.endListener.onAnimationEnd(null);
            }
        }
    }
}
