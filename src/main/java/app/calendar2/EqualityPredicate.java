package app.calendar2;

import android.text.TextUtils;

import com.zalrolix.common.MDCart;

import java.util.function.Predicate;

/**
 * Equality predicate with several implementations
 *  (mode selects the implementation)
 */
public final class EqualityPredicate
	implements Predicate<Object>
{

	/** Mode, defining the implementation to use  */
	public final int mode;

	/** Item to compare with */
	public final Comparable item;

	/**
	 * C'tor
	 * @param item Font entry or item id to compare with
	 * @param mode Implementation
	 */
	public EqualityPredicate(final Comparable item, final int mode) {
		this.mode = mode;
		this.item = item;
	}

	@Override
	public final boolean test(final Object ff)
	{
		// In mode 0 both item and the tested object are FontEntry values compared by family. Other
		// modes compare the String item with MDCartItem.itemId.
		switch (this.mode) {
			case 0:
				HolidayCalendar.HolidayDate entry = (HolidayCalendar.HolidayDate)this.item;
				// TextUtils.equals treats two null families as equal.
				return TextUtils.equals(((HolidayCalendar.HolidayDate)ff).date, entry.date);
			default:
				return TextUtils.equals((String)this.item, ((MDCart.MDCartItem)ff).itemId);
		}

	}
}
