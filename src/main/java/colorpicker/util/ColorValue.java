/*
 * Mutable holder for one int, changed through its public field.
 */
package colorpicker.util;

public final class ColorValue {
    public int value;

    public ColorValue(int c) {
        value = c;
    }
}
