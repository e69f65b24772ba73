package app.template2;

import android.graphics.RectF;

/**
 * One photo of the photo bundle sheet (TemplateLayout): its print size in inches, its place on
 * the sheet relative to the design size, and the corner offsets of its perspective.
 */
public final class PhotoSlot {
    public String id;
    public float widthUnits;
    public float heightUnits;
    public float normX;
    public float normY;
    public float normWidth;
    public float normHeight;
    /** x,y offsets of the four corners (top-left, top-right, bottom-right, bottom-left). */
    public int[] offsets;
    /** The slot's size in design pixels. */
    public RectF bounds;
}
