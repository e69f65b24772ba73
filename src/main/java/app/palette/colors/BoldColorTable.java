package app.palette.colors;

/**
 * Bold look: stronger contrast and saturation.
 */
public final class BoldColorTable extends ColorTable {
    public BoldColorTable() {
        fill();
    }

    @Override
    protected void adjust(float[] rgb) {
        contrast(rgb, 1.3f);
        saturate(rgb, 1.2f);
    }
}
