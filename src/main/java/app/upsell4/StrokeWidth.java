/*
 * Two stroke widths; THIN has ordinal 0 and THICK ordinal 1.
 */
package app.upsell4;

public enum StrokeWidth {
    THIN, THICK
}
