package com.zalrolix.handwriting.renderlibrary.api;

/**
 * Parameters of a text to be rendered.
 */
public final class TextParams {
    // The anchor point for the text
    public double x = 0.0;
    public double y = 0.0;

    // The text to be rendered
    public String text = null;

    // The max width and height of the text
    public double maxWidth = -1;
    /**
     * Both limits default to -1.
     */
    public double maxHeight = -1;

    public double letterSpacing = 0.0;

    public double lineSpacing = 0;

    public long duration = 0;

    /**
     * Unlike the other numbers here, scale has no explicit default and starts at 0.0.
     */
    public double scale;

    public FontInfo font = null;

    public Alignment alignment = Alignment.LEFT;

    // The alignment to the x-position
    public enum Alignment {
        /**
         * Each constant carries a fixed int in value, so reordering the constants changes
         * ordinal() but not value.
         */
        LEFT(0), CENTER(1), RIGHT(2);

        // Create a private constructor
        Alignment(int value) {
            this.value = value;
        }

        // Value of the enum
        public int value;
    }

    // The alignment to the y-position
    public enum VerticalAnchor {
        /**
         * TOP is -1, not the next number after CENTER.
         */
        CENTER(0), TOP(-1);

        // Create a private constructor
        VerticalAnchor(int value) {
            this.value = value;
        }

        // Value of the enum
        public int value;
    }
}
