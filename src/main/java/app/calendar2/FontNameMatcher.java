package app.calendar2;

import android.text.TextUtils;
import java.util.function.Predicate;

/**
 * Predicate for font entry names
 */
public final class FontNameMatcher
	implements Predicate<Object>
{
	/** Store to work on */
	public final HolidayCalendar store;

	/** Requested font name */
	public final String fontName;

	/** Require a system default */
	public final boolean requireSystem;

	/**
	 * C'tor
	 * @param store Store to use
	 * @param fontName Font name to test for
	 */
	public FontNameMatcher(final HolidayCalendar store, final String fontName) {
		this.store = store;
		this.fontName = fontName;
		// Always true from this constructor. A match needs the entry and its looked-up family both
		// marked system.
		this.requireSystem = true;
	}

	@Override
	public final boolean test(final Object f)
	{
		HolidayCalendar.HolidayDate e = (HolidayCalendar.HolidayDate)f;
		String familyKey = e.title;
		// The family is the first key accepted by ControllerHub for familyKey, or null when none
		// is.
		HolidayCalendar.HolidayGroup family = this.store.holidays.keySet().stream()
			.filter(g -> TextUtils.equals(g.title, familyKey))
			.findFirst().orElse(null);

		// The name comparison is exact and case-sensitive. e.family must not be null.
		return e.date.equals(this.fontName) && (
			!this.requireSystem || (e.selected && (family != null && family.selected))
		);
	}
}
