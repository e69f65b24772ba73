/*
 * Converts a Date to whole seconds since the epoch, dropping milliseconds.
 */
package app.time;

import java.util.Date;

public final class TimeUtils {
    public static long toSecondsSinceEpoch(Date date) {
        return date.getTime() / 1000L;
    }
}
