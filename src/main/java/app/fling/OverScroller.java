/*
 * Computes the end point and timing of a vertical fling or a fixed-length scroll, with X held at
 * 0. A static block fills a 101-entry spline table and normalizes viscousFluid so that its value
 * at 1 is 1. fling derives duration and total distance from the start speed using log-based decay
 * constants. It can carry over velocity from a running fling and stores the clamped end position
 * in currX and currY. startScroll records duration and distance for a timed scroll. Both methods
 * mark the scroller unfinished and stamp startTime, which fling reads on its next call.
 */
package app.fling;

import app.ui.MathUtils;

import text.MessageBuilder;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public final class OverScroller {
	/**
	 * ln(0.75) / ln(0.9) is about 2.73, so flingDecay - 1 is about 1.73.
	 */
	public static float flingDecay = (float) (Math.log(0.75) / Math.log(0.9));
	public static float referenceSpeed = 800.0f;
	public static float inflexion = 0.4f;
	public static float inflexionComplement = 1.0f - 0.4f;
	public static final float[] splineTable = new float[101];
	public static float splineNormalization = 1.0f;
	public static float splineScale = 8.0f;
	public long startTime;
	public int duration;
	public float durationReciprocal;
	public float currVelocity;
	public float distance;
	public int startX;
	public int startY;
	public int currX;
	public int currY;
	public float startValue;
	public int mode;
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;
	public int overX;
	public int overY;
	public boolean finished = true;
	public Interpolator interpolator;
	public float physicalCoeff;
	public boolean valid;

	static {
		// Precompute spline segments for more efficient flinging.
		float p_x = 0.0f;
		float x_min = 0.0f;
		// x_min is not reset between entries, so each search starts from the previous entry's
		// solution.
		for (int i = 0; i <= 100; i++) {
			float t = (float) i / 100;
			float x_max = 1.0f;

			// Bisect until the curve value matches t.
			while (true) {
				float coef = MathUtils.mapRange(x_max, x_min, 2.0f, x_min);
				float coef_ = 1.0f - coef;
				float a = 3.0f * coef * coef_;
				float b = coef_ * inflexion;
				float c = coef * coef * coef;

				float x = (inflexionComplement * coef + b) * a + c;
				if (Math.abs(x - t) < 1e-5) {
					// The stored entry is 3·coef·(1−coef) + coef³ at the coef whose curve value
					// matched t.
					p_x = a + c;
					break;
				}
				if (x > t) {
					x_max = coef;
				} else {
					x_min = coef;
				}
			}
			splineTable[i] = p_x;
		}

		// The last entry is pinned to exactly 1 instead of the searched value.
		splineTable[100] = 1.0f;

		splineNormalization = 1.0f;
		// Setting the factor to 1 first makes viscousFluid(1) return its raw value; its reciprocal
		// then scales every later result so viscousFluid(1) is 1.
		splineNormalization = 1.0f / viscousFluid(1.0f);
	}

	public OverScroller(Context context, DecelerateInterpolator decelerateInterpolator) {
		interpolator = decelerateInterpolator;
		float f = context.getResources().getDisplayMetrics().density;
		// Pixels per inch (density × 160) times 386.0878 times the platform scroll friction; used
		// as the deceleration per second in fling.
		physicalCoeff = (f * 160.0f) * 386.0878f * ViewConfiguration.getScrollFriction();
		valid = true;
	}

	public static float viscousFluid(float x) {
		x *= splineScale;
		if (x < 1.0f) {
			x -= (1.0f - (float) Math.exp(-x));
		} else {
			x = MessageBuilder.blend(1.0f, (float) Math.exp(1.0f - x), 0.63212055f, 0.36787945f);
		}
		x *= splineNormalization;
		return x;
	}

	public final void fling(int startY, int velocityY) {
		int velocityX;
		// Keep the remaining velocity of an unfinished fling when it points the same way.
		if (valid && !finished) {
			float absVelocity = currVelocity;

			// Elapsed time is truncated to whole milliseconds; e.g. 100 ms removes physicalCoeff ×
			// 0.05 from the stored speed.
			float velocity =
					absVelocity - physicalCoeff * (int) (AnimationUtils.currentAnimationTimeMillis() - startTime) / 2000.0f;

			float distanceX = currX - startX;
			float distanceY = currY - this.startY;
			float magnitude = (float) Math.sqrt(distanceY * distanceY + distanceX * distanceX);
			float xVelocity = (distanceX / magnitude) * velocity;
			float yVelocity = (distanceY / magnitude) * velocity;

			// With f fixed at 0, the first test passes only when xVelocity is zero. The y velocity
			// then gains the remainder only when both share a sign, so an incoming 0 keeps nothing
			// from a moving fling.
			float f = 0;
			if (Math.signum(f) == Math.signum(xVelocity)) {
				float f2 = velocityY;
				if (Math.signum(f2) == Math.signum(yVelocity)) {
					velocityX = (int) (f + xVelocity);
					velocityY = (int) (f2 + yVelocity);
				} else {
					velocityX = 0;
				}
			} else {
				velocityX = 0;
			}
		} else {
			velocityX = 0;
		}
		mode = 1;
		finished = false;
		float velocity = (float) Math.sqrt(velocityY * velocityY + velocityX * velocityX);
		currVelocity = velocity;
		// Example: speed 2000 gives ln(0.4·2000/800) = 0, so duration is 1000 ms and totalDistance
		// is 800. Speed 0 gives ln(0) = −∞, making both duration and distance 0.
		double l = Math.log(inflexion * velocity / referenceSpeed);
		duration = (int) (Math.exp(l / (flingDecay - 1.0)) * 1000.0);
		startTime = AnimationUtils.currentAnimationTimeMillis();
		startX = 0;
		this.startY = startY;
		float xRatio = velocity == 0.0F ? 1.0F : velocityX / velocity;
		float yRatio = velocity != 0.0F ? velocityY / velocity : 1.0F;
		double decay = flingDecay;
		int totalDistance = (int) (Math.exp(decay / (decay - 1.0) * l) * referenceSpeed);
		minX = 0;
		maxX = 0;
		minY = 0;
		maxY = Integer.MAX_VALUE;
		// The end position is stored at once: the zero X bounds force currX to 0, and currY is
		// held at or above 0.
		currX = Math.round(xRatio * totalDistance) + startX;
		currX = Math.min(currX, maxX);
		currX = Math.max(currX, minX);
		currY = Math.round(totalDistance * yRatio) + startY;
		currY = Math.min(currY, maxY);
		currY = Math.max(currY, minY);
	}

	/**
	 * currY is set straight to dy, and a duration of 0 makes durationReciprocal infinite in float
	 * arithmetic.
	 */
	public final void startScroll(int dy, int duration) {
		int dx = 0;
		mode = 0;
		finished = false;
		this.duration = duration;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		startX = 0;
		this.startY = 0;
		currX = dx;
		currY = 0 + dy;
		startValue = 0.0f;
		distance = dy;
		durationReciprocal = 1.0f / this.duration;
	}

}
