package app.palette.colors;

/**
 * Vivid look: variant 0 raises saturation; other variants also add contrast.
 */
public final class VividColorTable extends ColorTable {
    public final int variant;

    public VividColorTable(int variant) {
        this.variant = variant;
        fill();
    }

    @Override
    protected void adjust(float[] rgb) {
        if (variant == 0) {
            saturate(rgb, 1.4f);
        } else {
            saturate(rgb, 1.25f);
            contrast(rgb, 1.15f);
        }
    }
}
