/*
 * Orders Arrangement objects by ascending computeScore, so the lowest score sorts first, as
 * findBestArrangement needs when it takes the first element.
 */
package com.zalrolix.calendar.mode;

import java.util.Comparator;

public final class AltScoreComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        PhotoArrangementPlanner.Arrangement a1 = (PhotoArrangementPlanner.Arrangement) o1;
        PhotoArrangementPlanner.Arrangement a2 = (PhotoArrangementPlanner.Arrangement) o2;
        if (a1.computeScore() - a2.computeScore() < 0.0f) {
            return -1;
        } else {
            return a1.computeScore() - a2.computeScore() > 0.0f ? 1 : 0;
        }
    }
}
