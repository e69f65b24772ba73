/*
 * Predicate chosen by variant: 0 keeps non-empty strings, with null counted as empty by
 * TextUtils.isEmpty, and any other value keeps holiday dates whose exceedsMaxLength flag is set.
 */
package app.analytics.tracking;

import android.text.TextUtils;

import app.calendar2.HolidayCalendar;

import java.util.function.Predicate;

public final class ItemFilter implements Predicate
{
    public final int variant;

    public ItemFilter(final int variant) {this.variant = variant;}

    @Override public final boolean test(final Object object) {switch(this.variant) {case 0: return !TextUtils.isEmpty((String)object);default: return ((HolidayCalendar.HolidayDate)object).exceedsMaxLength;}}
}
