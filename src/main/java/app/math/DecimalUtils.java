/*
 * Rounds floats and doubles to a set number of decimal places, working from each value's decimal
 * string, and formats floats for display.
 */
package app.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Decimal/rounding helpers using {@link BigDecimal}.
 */
public final class DecimalUtils {
    /**
     * Halves round toward positive infinity: 2.5f gives 3 and -2.5f gives -2.
     */
    public static int mathRound2Int(float v) {
        return Math.round(v);
    }

    public static float mathRound2Scale(float v, int digits) {
        try {
            String key = String.valueOf(v);
            BigDecimal bd = new BigDecimal(key);
            // Mode 4 is BigDecimal.ROUND_HALF_UP, so 2.345f becomes 2.35f. NaN makes the
            // BigDecimal constructor throw, and v is then returned unchanged.
            bd = bd.setScale(digits, 4);
            v = bd.floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public static double round(double v, int scale, RoundingMode roundingMode) {
        // Double.toString keeps 1.005 as "1.005", so scale 2 gives 1.01 rather than the 1.00 the
        // exact binary value would give. NaN throws here.
        return new BigDecimal(Double.toString(v))
                .setScale(scale, roundingMode)
                .doubleValue();
    }

    public static double round2DecimalPlaces(double v) {
        return round(v, 2, RoundingMode.HALF_UP);
    }

    public static double round4DecimalPlaces(double v) {
        return round(v, 4, RoundingMode.HALF_UP);
    }

    /** Prints a float with exactly two fraction digits, US symbols, grouping off. */
    public static String formatValue2Digits(float v) {
        DecimalFormatSymbols ds = new DecimalFormatSymbols(java.util.Locale.US);
        DecimalFormat path = new DecimalFormat();
        path.setDecimalFormatSymbols(ds);
        path.setGroupingUsed(false);
        path.setMinimumFractionDigits(2);
        path.setMaximumFractionDigits(2);
        // DecimalFormat rounds HALF_EVEN by default, so 0.125f prints "0.12" and 1234.5f prints
        // "1234.50".
        return path.format(v);
    }
}
