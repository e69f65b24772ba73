package app.palette.colors;

/**
 * Shaded look: variant 0 darkens the midtones; other variants also lower saturation.
 */
public final class ShadeColorTable extends ColorTable {
    public final int variant;

    public ShadeColorTable(int variant) {
        this.variant = variant;
        fill();
    }

    @Override
    protected void adjust(float[] rgb) {
        gamma(rgb, 1.2f);
        if (variant != 0) {
            saturate(rgb, 0.8f);
        }
    }
}
