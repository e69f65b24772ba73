/*
 * Animates an image view's matrix over 300 ms, one frame per run. Each run takes eased progress
 * from the start time and builds a translate, a scale and an optional rotate around a pivot that
 * moves with the translation, all on top of the base matrix. It then reposts itself on the image
 * view until progress reaches 1. The last frame applies the precomputed end matrix and clears the
 * animating flag on the touch view passed first.
 */
package app.editor.support;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import com.alnoro.jallator.workflow.pages.edit.ImageTouchView;

import app.log.Logger;
import text.MessageBuilder;

public final class ImageAnimationRunnable implements Runnable {
	public final Animation.AnimationListener endListener;
	public final Matrix endMatrix;
	public final ImageTouchView imageView;
	public final Interpolator interpolator;
	public final PointF pivot;
	public final Matrix baseMatrix;
	public final float rotation;
	public final float scale;
	public final long startTime;
	public final float dx, dy;
	public final ImageTouchView view;

	public ImageAnimationRunnable(ImageTouchView touchView, long startTime, AccelerateDecelerateInterpolator interpolator,
						   float deltaX, float deltaY, float scale, PointF pivotCenter, float rotation, Matrix baseMatrix, ImageTouchView animateView,
						   Matrix endMatrix) {
		this.endListener = null;
		this.view = touchView;
		this.startTime = startTime;
		this.interpolator = interpolator;
		this.dx = deltaX;
		this.dy = deltaY;
		this.scale = scale;
		this.pivot = pivotCenter;
		this.rotation = rotation;
		this.baseMatrix = baseMatrix;
		this.imageView = animateView;
		this.endMatrix = endMatrix;
	}

	@Override
	public void run() {
		// Linear progress over a fixed 300 ms, clamped to 1. For example, 150 ms after start gives
		// 0.5, which the accelerate-decelerate interpolator maps to 0.5, so this frame is shifted
		// by half of dx and dy.
		float interpolate = ((float) (System.currentTimeMillis() - this.startTime)) / 300.0f;
		if (interpolate > 1.0f) {
			interpolate = 1.0f;
		}
		float interpDone = this.interpolator.getInterpolation(interpolate);
		float frameX = this.dx * interpDone;
		float frameY = this.dy * interpDone;
		Matrix matrix = new Matrix();
		matrix.postTranslate(frameX, frameY);
		matrix.postScale(MessageBuilder.interpolate(this.scale, 1.0f, interpDone, 1.0f), MessageBuilder.interpolate(this.scale, 1.0f, interpDone, 1.0f), this.pivot.x + frameX, this.pivot.y + frameY);
		if (this.rotation != 0.0f) {
			matrix.postRotate(this.rotation * interpDone, this.pivot.x + frameX, this.pivot.y + frameY);
		}
		// Pre-concatenating applies the base matrix first, so the animated offsets act on the
		// already placed image.
		matrix.preConcat(this.baseMatrix);
		if (interpolate < 1.0f) {
			this.imageView.setImageMatrix(matrix);
			this.imageView.post(this);
		} else {
			// The final frame uses endMatrix instead of the computed one, so the view ends exactly
			// on the target matrix.
			this.imageView.setImageMatrix(this.endMatrix);
			this.imageView.invalidate();
			this.view.animating = false;
		}
		float[] i = new float[]{0.0f, 0.0f};
		matrix.mapPoints(i);
		Logger.d("adjust-top", "" + i[0] + "," + i[1]);
		if (!this.view.animating && this.endListener != null) {
			this.endListener.onAnimationEnd(null);
		}
	}
}
