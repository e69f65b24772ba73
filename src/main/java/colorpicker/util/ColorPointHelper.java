/*
 * Finds a point on a ColorPickerView for a given touch point. With a HueRingDrawable in view.g, it
 * clamps the point onto the circle inscribed in the view. Otherwise it bisects from the point
 * towards the view centre, guided by view.c, until the two ends are within 3 pixels.
 */
package colorpicker.util;

import android.graphics.Point;

import com.skydoves.colorpickerview.ColorPickerView;

public final class ColorPointHelper
	{
	public static final Point findNearestColorPoint(ColorPickerView view, Point p0, Point p1)
		{
		// Stops when the truncated distance between the ends is 3 or less; each call halves the
		// segment, so depth grows with the log of the starting distance.
		if ((int) Math.sqrt(Math.abs(p1.x - p0.x) * Math.abs(p1.x - p0.x) + Math.abs(p1.y - p0.y) * Math.abs(p1.y - p0.y)) <= 3)
			return p1;
		Point pm = new Point((p1.x + p0.x) / 2, (p1.y + p0.y) / 2);
		return view.c(pm.x, pm.y) == 0 ? findNearestColorPoint(view, pm, p1) : findNearestColorPoint(view, p0, pm);
		}
	
	public static final Point getColorPoint(ColorPickerView view, Point p)
		{
		Point pc = new Point(view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);

		boolean b0;
		if (view.g.getDrawable() != null && view.g.getDrawable() instanceof HueRingDrawable)
			b0 = true;
		else
			b0 = false;

		Point pm;
		if (b0)
		{
			// clamp the point to the circle inscribed in the view
        	float f0 = 0.5F * view.getWidth();
        	float f1 = 0.5F * view.getHeight();
        	float f2 = p.x - f0;
        	float f3 = p.y - f1;
        	float radius = Math.min(f0, f1);
        	double d = Math.sqrt(f2 * f2 + f3 * f3);
        	if (d > radius) {
            	double d1 = radius / d;
            	f2 = (float) (f2 * d1);
            	f3 = (float) (f3 * d1);
        		}
			
        	pm = new Point((int) (f2 + f0), (int) (f3 + f1));
        	
			}
		else
			pm = findNearestColorPoint(view, p, pc);
		
		return pm;
		}
		
	}
