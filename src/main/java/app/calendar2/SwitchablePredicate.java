package app.calendar2;

import android.text.TextUtils;

import java.util.function.Predicate;

/**
 * Predicate with several implementations
 *  (mode selects the implementation)
 */
public final class SwitchablePredicate<T>
	implements Predicate<T>
{

	/** Mode, defining the implementation to use  */
	public final int mode;

	/**
	 * C'tor.
	 * @param mode Mode number
	 */
	public SwitchablePredicate(final int mode) {
		this.mode = mode;
	}

	@Override
	public final boolean test(final T item)
	{
		// Mode 0 expects String items. Any other mode expects a FontFamily, and a wrong type
		// throws ClassCastException.
		switch (this.mode) {
			case 0:
				String filename = (String)item;
				// Null or empty names never match.
				return !TextUtils.isEmpty(filename) && filename.endsWith(".zip");
			default:
				return ((HolidayCalendar.HolidayGroup)item).isCustom;
		}
	}

}
