/*
 * Frame step of a 300 ms animation that moves an ImageTouchView's image from a start matrix toward
 * an end matrix. Each run derives progress from elapsed wall-clock time, eases it with the
 * interpolator, and builds a matrix that translates, scales around the moving pivot and optionally
 * rotates by that fraction of the totals, applied after startMatrix. While unfinished it sets that
 * matrix and reposts itself on the view; on the last frame it snaps to endMatrix, clears the
 * animating flag and notifies the listener when one is set.
 */
package com.zalrolix.views;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import app.log.Logger;

public final class MatrixAnimationRunnable implements Runnable {

    public final ImageTouchView imageView;
    public final long startTime;
    public final Interpolator interpolator;
    public final float startTranslateX;
    public final float startTranslateY;
    public final float startScale;
    public final PointF pivot;
    public final float rotation;
    public final Matrix startMatrix;
    public final ImageTouchView targetView;
    public final Matrix endMatrix;
    public final Animation.AnimationListener listener;

    public MatrixAnimationRunnable(ImageTouchView view, long startTime, AccelerateDecelerateInterpolator interpolator,
            float translateX, float translateY, float scale, PointF pivot, float rotation, Matrix startMatrix,
            ImageTouchView targetView, Matrix endMatrix) {
        this.imageView = view;
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.startTranslateX = translateX;
        this.startTranslateY = translateY;
        this.startScale = scale;
        this.pivot = pivot;
        this.rotation = rotation;
        this.startMatrix = startMatrix;
        this.targetView = targetView;
        this.endMatrix = endMatrix;
        this.listener = null;
    }

    @Override
    public final void run() {
        // Example: 150 ms after startTime progress is 0.5; the accelerate-decelerate curve maps
        // 0.5 to 0.5, so a startTranslateX of 40 gives dx 20.
        float progress = (float) (System.currentTimeMillis() - this.startTime) / 300.0F;
        // Clamping keeps late frames from overshooting and guarantees the final branch runs once
        // progress reaches 1.
        if (progress > 1.0F) {
            progress = 1.0F;
        }

        float fraction = this.interpolator.getInterpolation(progress);
        float dx = this.startTranslateX * fraction;
        float dy = this.startTranslateY * fraction;
        Matrix matrix = new Matrix();
        matrix.postTranslate(dx, dy);
        // Scale goes linearly from 1 to startScale, e.g. startScale 2 at fraction 0.5 gives 1.5;
        // the pivot is shifted by the current translation so scaling and rotation happen around
        // where the pivot has moved to.
        matrix.postScale((this.startScale - 1.0F) * fraction + 1.0F, (this.startScale - 1.0F) * fraction + 1.0F, this.pivot.x + dx, this.pivot.y + dy);
        if (this.rotation != 0.0F) {
            matrix.postRotate(this.rotation * fraction, this.pivot.x + dx, this.pivot.y + dy);
        }

        // preConcat applies startMatrix first, so the animated delta acts on the image as it stood
        // when the animation began.
        matrix.preConcat(this.startMatrix);
        if (progress < 1.0F) {
            this.targetView.setImageMatrix(matrix);
            this.targetView.post((Runnable) this);
        } else {
            // The last frame sets endMatrix directly, so the final state does not depend on the
            // interpolated result.
            this.targetView.setImageMatrix(this.endMatrix);
            this.targetView.invalidate();

            this.imageView.animating = false;
        }

        // Logs where the computed matrix maps the origin; on the last frame this is the
        // interpolated matrix, not endMatrix.
        float[] matrixPointFloats = new float[]{0, 0};
        matrix.mapPoints(matrixPointFloats);
        Logger.d("adjust-top", matrixPointFloats[0] + "," + matrixPointFloats[1]);

        // animating is read from imageView, so the listener fires only after the final frame
        // cleared it.
        if (!this.imageView.animating) {
            Animation.AnimationListener animationListener = this.listener;
            if (animationListener != null) {
                animationListener.onAnimationEnd((Animation) null);
            }
        }

    }

}
