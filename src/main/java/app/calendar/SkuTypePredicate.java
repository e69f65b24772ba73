package app.calendar;

import java.util.function.Predicate;

/**
 * Matches only SKUs whose month count is exactly 18. The argument must not be null.
 */
public final class SkuTypePredicate implements Predicate<CalendarSku> {

    /**
     * Evaluates this predicate on the given argument.
     *
     * @param t the input argument
     * @return {@code true} if the input argument matches the predicate,
     * otherwise {@code false}
     */
    @Override
    public boolean test(CalendarSku t) {
        return t.monthCount == 18;
    }
}
