/*
 * Orders page name strings: shorter names first. At equal length, when both contain "p", names
 * compare by the number left after removing "p"; for example, "p3" against "p2" gives 1. Otherwise
 * the result is -1.
 */
package app.calendar2;

import java.util.Comparator;

public final class PageNameComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        String first = (String) lhs;
        String second = (String) rhs;
        return first.length() < second.length() || (first.length() == second.length() && (!first.contains("p")
                || !second.contains("p")
                || Integer.valueOf(first.replace("p", "")).intValue() <= Integer.valueOf(second.replace("p", "")).intValue())) ? -1 : 1;
    }
}
