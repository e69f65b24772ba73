package app.calendar2;

import java.util.function.Predicate;

/**
 * Filter predicate for visibility
 */
public final class VisibilityPredicate
        implements Predicate<HolidayCalendar.HolidayGroup>
{
    /** If true, hidden font families are filtered out; if false, every family passes */
    public final boolean includeHidden;

    /**
     * C'tor
     * @param v Visibility
     */
    public VisibilityPredicate(final boolean v) {
        this.includeHidden = v;
    }

    @Override
    public final boolean test(final HolidayCalendar.HolidayGroup font)
    {
        // font.hidden is read only when includeHidden is true. When it is false, every family
        // passes without inspection.
        return !this.includeHidden || !font.isCustom;
    }
}
