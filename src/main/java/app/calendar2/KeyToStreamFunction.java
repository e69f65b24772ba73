package app.calendar2;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Simple keys to streams mapping
 */
public final class KeyToStreamFunction
	implements Function<HolidayCalendar.HolidayGroup, Stream<HolidayCalendar.HolidayDate>>
{
	/** Store to work on */
	public final HolidayCalendar store;

	/**
	 * C'tor
	 * @param store Store to use
	 */
	public KeyToStreamFunction(final HolidayCalendar store) {
		this.store = store;
	}

	@Override
	public final Stream<HolidayCalendar.HolidayDate> apply(final HolidayCalendar.HolidayGroup fontFamily)
	{

		// Map.get returns null for a family that is not a key.
		final List<HolidayCalendar.HolidayDate> entries = this.store.holidays.get(fontFamily);
		// An unknown family throws NullPointerException here instead of giving an empty stream.
		Objects.requireNonNull(entries);
		return entries.stream();
	}
}
