/*
 * Drives one image's matrix from a fixed start matrix toward a target offset and scale. On each
 * animation frame it builds a fresh matrix: a fraction of (dx, dy) as translation, then a scale
 * about the pivot shifted by that translation, applied on top of the start matrix. The result is
 * set on target. The start matrix is never modified, so every frame is computed from the same
 * base.
 */
package app.quadavik.callbacks;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.widget.ImageView;

import text.MessageBuilder;

import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.WDImageTouchView;

public final class MatrixAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final WDImageTouchView view;
    public final float dy, dx, scale;
    public final PointF pivot;
    public final Matrix matrix;
    public final ImageTouchView target;

    public MatrixAnimatorUpdate(
            WDImageTouchView view,
            float dx,
            float dy,
            float scale,
            PointF pivot,
            Matrix startMatrix,
            ImageTouchView target) {
        this.view = view;
        this.dx = dx;
        this.dy = dy;
        this.scale = scale;
        this.pivot = pivot;
        this.matrix = startMatrix;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Both offsets grow linearly with the animated fraction. For example, dx = 100 at fraction
        // 0.5 gives transX = 50.
        float transX = dx * animation.getAnimatedFraction();
        float transY = dy * animation.getAnimatedFraction();
        Matrix animMatrix = new Matrix();
        animMatrix.postTranslate(transX, transY);
        // The frame's scale factor comes from MessageBuilder.interpolate, fed the scale field, 1,
        // and the current fraction.
        float tmpScale = MessageBuilder.interpolate(scale, 1f, animation.getAnimatedFraction(), 1f);
        // The pivot moves with the translation, so the scale stays centred on the moved point.
        // With pivot (200, 300) and translation (50, 0), scaling happens about (250, 300).
        animMatrix.postScale(tmpScale, tmpScale, pivot.x + transX, pivot.y + transY);
        // preConcat applies the start matrix first, so the final mapping is start, then translate,
        // then scale.
        animMatrix.preConcat(matrix);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        target.setImageMatrix(animMatrix);

        // Maps the origin through the final matrix only so the image's top-left position can be
        // logged. The result does not feed back into the matrix.
        float[] f = new float[]{0f, 0f};
        animMatrix.mapPoints(f);
        Log.d("adjust-top", f[0] + "," + f[1]);
        view.setScaleType(ImageView.ScaleType.MATRIX);
    }
}
