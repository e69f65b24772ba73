package app.palette.colors;

/**
 * Tinted look: variant 0 warms the colours; other variants cool them.
 */
public final class TintColorTable extends ColorTable {
    public final int variant;

    public TintColorTable(int variant) {
        this.variant = variant;
        fill();
    }

    @Override
    protected void adjust(float[] rgb) {
        if (variant == 0) {
            shift(rgb, 0.06f, 0.02f, -0.06f);
        } else {
            shift(rgb, -0.04f, 0.01f, 0.06f);
        }
    }
}
