package app.palette.colors;

/**
 * Muted look: variant 0 lowers saturation; other variants also fade towards grey.
 */
public final class MutedColorTable extends ColorTable {
    public final int variant;

    public MutedColorTable(int variant) {
        this.variant = variant;
        fill();
    }

    @Override
    protected void adjust(float[] rgb) {
        if (variant == 0) {
            saturate(rgb, 0.6f);
        } else {
            saturate(rgb, 0.45f);
            contrast(rgb, 0.85f);
        }
    }
}
