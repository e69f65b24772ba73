package app.palette.colors;

/**
 * A 7 x 7 x 7 colour lookup table for ScriptIntrinsic3DLUT, red varying fastest. Each cell holds
 * the packed output colour 0xAABBGGRR (the byte order of an RGBA U8_4 allocation). Subclasses
 * say how one input colour is changed, then call fill().
 */
public abstract class ColorTable {
    public static final int SIZE = 7;

    public final int[] dataTable = new int[SIZE * SIZE * SIZE];

    /** Changes rgb (each 0..1) in place. */
    protected abstract void adjust(float[] rgb);

    protected final void fill() {
        float[] rgb = new float[3];
        int index = 0;
        for (int b = 0; b < SIZE; b++) {
            for (int g = 0; g < SIZE; g++) {
                for (int r = 0; r < SIZE; r++) {
                    rgb[0] = r / (float) (SIZE - 1);
                    rgb[1] = g / (float) (SIZE - 1);
                    rgb[2] = b / (float) (SIZE - 1);
                    adjust(rgb);
                    dataTable[index++] = 0xff000000 | (toByte(rgb[2]) << 16) | (toByte(rgb[1]) << 8) | toByte(rgb[0]);
                }
            }
        }
    }

    /** Moves each channel away from (factor > 1) or towards (factor < 1) the grey of the colour. */
    protected static void saturate(float[] rgb, float factor) {
        float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        for (int i = 0; i < 3; i++) {
            rgb[i] = grey + (rgb[i] - grey) * factor;
        }
    }

    /** Spreads (factor > 1) or narrows (factor < 1) each channel around mid grey. */
    protected static void contrast(float[] rgb, float factor) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = 0.5f + (rgb[i] - 0.5f) * factor;
        }
    }

    /** Adds a fixed amount to each channel. */
    protected static void shift(float[] rgb, float red, float green, float blue) {
        rgb[0] += red;
        rgb[1] += green;
        rgb[2] += blue;
    }

    /** Raises each channel to the given power: above 1 darkens, below 1 brightens. */
    protected static void gamma(float[] rgb, float power) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = (float) Math.pow(Math.max(0f, rgb[i]), power);
        }
    }

    private static int toByte(float value) {
        int v = Math.round(value * 255f);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
