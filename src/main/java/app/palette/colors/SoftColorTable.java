package app.palette.colors;

/**
 * Soft look: lower contrast, lifted shadows and a slight warmth.
 */
public final class SoftColorTable extends ColorTable {
    public SoftColorTable() {
        fill();
    }

    @Override
    protected void adjust(float[] rgb) {
        contrast(rgb, 0.8f);
        shift(rgb, 0.03f, 0.02f, 0f);
        saturate(rgb, 0.9f);
    }
}
