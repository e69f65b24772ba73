/*
 * Orders CALCaptionModel objects by name using String.compareTo, which compares UTF-16 code units
 * and is case-sensitive.
 */
package app.calendar2;

import com.zalrolix.calendar.mode.CALCaptionModel;

import java.util.Comparator;

public final class ItemNameComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return ((CALCaptionModel) lhs).name
                .compareTo(((CALCaptionModel) rhs).name);
    }
}
