/*
 * Converts nanoTime differences to fractional milliseconds, e.g. 1500000 gives 1.5.
 */
package app.collector;

public final class TimeUtil {

    public static float getElapsedTimeMillis (long dt_start, long dt_end) {
        return (dt_end - dt_start)/1000000F;
    }

}
