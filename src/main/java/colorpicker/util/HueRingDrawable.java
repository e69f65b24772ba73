/*
 * Draws a hue/saturation colour disc filling the largest circle centred in its bounds. A sweep
 * gradient cycles red, magenta, blue, cyan, green, yellow and back to red around the centre. A
 * radial gradient on top fades from opaque white at the centre to transparent at the rim. Both
 * shaders are rebuilt on every draw from the current bounds.
 */
package colorpicker.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

public final class HueRingDrawable extends BitmapDrawable
{
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, smoothing the circle's edge.
     */
    public final Paint sweepPaint = new Paint(1);
	public final Paint radialPaint = new Paint(1);
	
	public HueRingDrawable(Resources resources, Bitmap bitmap) { super(resources, bitmap); }
	
	@Override
	public void draw(@NonNull Canvas canvas)
	{

		final int width = getBounds().width();
		final int height = getBounds().height();
		final float centerX = 0.5F * (float) width;
		final float centerY = 0.5F * (float) height;
		final float radius = 0.5F * (float) Math.min(width, height);
		//noinspection SuspiciousNameCombination
		SweepGradient sweepgradient = new SweepGradient(centerX, centerY, new int[] {
				 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000}, new float[] {
				 0.0F, 0.166F, 0.333F, 0.499F, 0.666F, 0.833F, 0.999F});
				sweepPaint.setShader(sweepgradient);
		// 0xffffff has zero alpha, so the white fades out towards the rim; drawn after the sweep,
		// it whitens colours near the centre.
		RadialGradient radialgradient = new RadialGradient(centerX, centerY, radius, 0xffffffff, 0xffffff, Shader.TileMode.CLAMP);
		radialPaint.setShader(radialgradient);
		canvas.drawCircle(centerX, centerY, radius, sweepPaint);
		canvas.drawCircle(centerX, centerY, radius, radialPaint);
	}

    @Override
    public void setAlpha(int alpha) {
    	// Only the sweep layer takes alpha and the colour filter; the white overlay is unaffected.
    	sweepPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorfilter) {
    	sweepPaint.setColorFilter(colorfilter);
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }
}
