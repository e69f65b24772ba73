package app.calendar2;

import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;

/**
 * Mapping function with several implementations
 *  (mode selects the implementation)
 */
public final class SelectFunction
	implements Function<Object,Object>
{
	/** Mode, defining the implementation to use  */
	public final int mode;

	/**
	 * C'tor
	 * @param m Implementation mode
	 */
	public SelectFunction(final int m) {
		this.mode = m;
	}

	@Override
	public final Object apply(final Object f)
	{
		// Mode 0 expects a FontEntry and returns its name. Any other mode passes f unchanged to
		// Observable.just.
		switch (this.mode) {
			case 0:
				HolidayCalendar.HolidayDate e = (HolidayCalendar.HolidayDate)f;
				return e.name;

			default:
				return Observable.just(f);
		}
	}
}
