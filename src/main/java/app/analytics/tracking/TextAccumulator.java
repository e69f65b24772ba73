/*
 * Consumer chosen by variant: 0 adds each accepted string to a List, and any other value appends
 * the holiday's name plus a newline to a StringBuilder, giving one name per line.
 */
package app.analytics.tracking;

import java.io.Serializable;
import java.util.List;
import java.util.function.Consumer;

import app.calendar2.HolidayCalendar;

public final class TextAccumulator implements Consumer
{
    public final int variant;
    public final Object target;

    public TextAccumulator(final Serializable target, final int variant) {this.variant = variant;this.target = target;}

    @Override public final void accept(final Object original) {final Object target = this.target;switch(this.variant) {case 0: {((List)target).add((String)original);return;}default:{final StringBuilder sb = (StringBuilder)target;final HolidayCalendar.HolidayDate holiday = (HolidayCalendar.HolidayDate)original;sb.append(holiday.name).append("\n");return;}}}
}
