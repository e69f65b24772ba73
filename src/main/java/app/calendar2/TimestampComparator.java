/*
 * Orders CartPhotoItem objects by ascending timestampCreated, reducing the difference to -1, 0 or
 * 1.
 */
package app.calendar2;

import java.util.Comparator;

public final class TimestampComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        long diff = ((CartPhotoItem) lhs).timestampCreated - ((CartPhotoItem) rhs).timestampCreated;

        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
