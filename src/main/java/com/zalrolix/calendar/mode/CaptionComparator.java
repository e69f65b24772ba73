/*
 * Orders CALCaption objects by the natural order of their getSlot() values.
 */
package com.zalrolix.calendar.mode;

import java.util.Comparator;

public final class CaptionComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        return ((CALCaption)obj1).getSlot().compareTo(((CALCaption)obj2).getSlot());
    }

}
