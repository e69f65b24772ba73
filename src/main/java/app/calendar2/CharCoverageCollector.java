package app.calendar2;

import app.calendar3.HolidayStrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Checks each font entry against the text collected for its family and the already
 * accepted entries of that family; entries that fit are added to the items list.
 * */
public final class CharCoverageCollector
	implements Consumer<HolidayCalendar.HolidayDate>
{

	/** Repository to use */
	public final HolidayCalendar manager;

	/** List of accepted font entries */
	public final List<HolidayCalendar.HolidayDate> items;

	/** Set to true, if some fonts do not fit */
	public final AtomicBoolean failed;

	/**
	 * C'tor.
	 * @param manager The repository to use as source
	 * @param items The items list to receive item results
	 * @param failed Flag set to true when an entry does not fit
	 */
	public CharCoverageCollector(
		final HolidayCalendar manager, final ArrayList<HolidayCalendar.HolidayDate> items,
		final AtomicBoolean failed
	) {
		this.manager = manager;
		this.items = items;
		this.failed = failed;
	}

	/**
	 * Checks the given entry and marks it when it does not fit.
	 * @param font the font entry to check
	 */
	@Override
	public final void accept(final HolidayCalendar.HolidayDate font)
	{
		// Starts from the text the repository gives for this entry's family.
		final String families = this.manager.describeDates(font.date, true, null);

		final StringBuilder builder = new StringBuilder(families);
		// Appends the already accepted entries of the same family, as text, so the check covers
		// the whole family so far.
		this.items.stream()
			.filter(new EqualityPredicate(font,0))
			.forEach(builder::append);

		// The combined text is checked against this entry's name.
		boolean fits = HolidayStrUtil.checkHolidayFits(builder.toString(), font.name);
		if (!fits) {
			this.failed.set(true);
		} else {
			// Only entries that fit join later checks, so the order in which entries are accepted
			// can change the outcome.
			items.add(font);
		}

		// Set on every entry. The shared failed flag is only ever set to true here, never reset.
		font.exceedsMaxLength = !fits;
	}
}
