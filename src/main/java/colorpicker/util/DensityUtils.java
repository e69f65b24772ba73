/*
 * Converts dp to pixels by the display density, adding 0.5 before truncation to round: 10 dp at
 * density 2.625 is 26.25, plus 0.5 gives 26.
 */
package colorpicker.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DensityUtils
{
	public static final int dp2Px(Context context, int dp)
	{
		Resources resources = context.getResources();
		DisplayMetrics displaymetrics = resources.getDisplayMetrics();
		return (int) (0.5F + dp * displaymetrics.density);
		
	}
}
