/*
 * Predicate that passes only custom holiday groups; items of other types throw ClassCastException.
 */
package app.calendar2;

import java.util.function.Predicate;

public final class ReadyFilter implements Predicate {
	@Override
	public final boolean test(Object item) {
		return ((HolidayCalendar.HolidayGroup)item).isCustom;
	}
}
