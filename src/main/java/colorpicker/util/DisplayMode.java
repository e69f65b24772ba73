/*
 * Two-value mode setting: ALWAYS or LAST.
 */
package colorpicker.util;

public enum DisplayMode {

        ALWAYS,

        LAST
    }
