package curl;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One sheet of a curling book: the bitmap and background colour of its front and of its back.
 */
public class CurlPage {
    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;
    public static final int SIDE_BOTH = 3;

    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    public int frontColor = Color.WHITE;
    public int backColor = Color.WHITE;

    /** Sets the bitmap of a side (SIDE_FRONT, SIDE_BACK or SIDE_BOTH). */
    public void setBitmap(Bitmap bitmap, int side) {
        if ((side & SIDE_FRONT) != 0) {
            this.frontBitmap = bitmap;
        }
        if ((side & SIDE_BACK) != 0) {
            this.backBitmap = bitmap;
        }
    }

    /** Sets the colour shown under, or instead of, the bitmap of a side. */
    public void setColor(int color, int side) {
        if ((side & SIDE_FRONT) != 0) {
            this.frontColor = color;
        }
        if ((side & SIDE_BACK) != 0) {
            this.backColor = color;
        }
    }

    public void reset() {
        this.frontBitmap = null;
        this.backBitmap = null;
        this.frontColor = Color.WHITE;
        this.backColor = Color.WHITE;
    }
}
