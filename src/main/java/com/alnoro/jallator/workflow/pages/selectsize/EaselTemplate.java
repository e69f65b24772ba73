/*
 * Chooses the background image, photo bounds, x and y values and offsets for an easel preview from
 * the photo's orientation and the product size. The PhotoOrientation ordinal (0 square, 1
 * vertical, 2 horizontal) indexes the parallel three-entry tables. The size name easel_8x10
 * selects the 8X10 tables and image; any other name uses the defaults.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

public final class EaselTemplate {
    /**
     * Every table here has exactly three entries, one per PhotoOrientation in declaration order,
     * so a reordered enum would pick wrong entries.
     */
    public static final int[] X_8X10 = {981, 981, 1256};
    public static final int[] Y_8X10 = {1142, 1142, 1034};
    public static final RectF[] DEFAULT_BOUNDS = {new RectF(143.0f, 23.0f, 915.0f, 795.0f), new RectF(132.0f, 32.0f, 916.0f, 1115.0f), new RectF(162.0f, 134.0f, 1223.0f, 903.0f)};
    /**
     * Each orientation's row holds eight ints, copied by reference into offsets.
     */
    public static final int[][] DEFAULT_OFFSETS = {new int[]{0, 28, -31, 17, 0, -58, 21, -20}, new int[]{0, 0, -48, 0, 0, -42, 29, 0}, new int[]{0, 0, -27, 0, 0, -27, 10, 0}};
    public static final RectF[] BOUNDS_8X10 = {new RectF(115.0f, 40.0f, 972.0f, 1107.0f), new RectF(115.0f, 40.0f, 972.0f, 1107.0f), new RectF(155.0f, 90.0f, 1218.0f, 940.0f)};
    public static final int[][] OFFSETS_8X10 = {new int[]{0, 4, -45, 0, 0, -48, 35, 0}, new int[]{0, 4, -45, 0, 0, -48, 35, 0}, new int[]{0, 0, -33, 0, 0, -33, 10, 0}};
    public static final int[] DEFAULT_X = {1034, 1034, 1256};
    public static final int[] DEFAULT_Y = {811, 1142, 1034};
    public Bitmap backgroundImage;
    public RectF bounds;
    public int x;
    public int y;
    public int[] offsets;

    public enum PhotoOrientation {
        PHOTO_SQUARE,
        PHOTO_VERTICAL,
        PHOTO_HORIZONTAL
    }

    /**
     * Overload that takes width and height from the bitmap, which must not be null.
     */
    public static EaselTemplate createEaselTemplate(Bitmap bitmap, UpsellSizeCatalog.UpsellSizeDescription upsellSizeDescription) {
        return createEaselTemplate(upsellSizeDescription, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Overload that takes width and height from the bitmap.
     */
    public static PhotoOrientation checkPhotoSize(UpsellSizeCatalog.UpsellSizeDescription upsellSizeDescription, Bitmap bitmap) {
        return checkPhotoSize(upsellSizeDescription, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Picks an orientation from a pixel size of width by height. A square product size
     * wins first. Otherwise a nearly square bitmap counts as square, a taller one as vertical, and
     * anything else as horizontal. For example, 3000x4000 gives vertical and 4000x3000 gives
     * horizontal.
     */
    public static PhotoOrientation checkPhotoSize(UpsellSizeCatalog.UpsellSizeDescription upsellSizeDescription, int width, int height) {
        PhotoOrientation vertical = PhotoOrientation.PHOTO_VERTICAL;
        PhotoOrientation horizontal = PhotoOrientation.PHOTO_HORIZONTAL;
        PhotoOrientation square = PhotoOrientation.PHOTO_SQUARE;
        if (upsellSizeDescription != null) {
            // A square product size always uses the square template.
            if (Math.abs(upsellSizeDescription.width - upsellSizeDescription.height) < 1.0E-5d) {
                return square;
            }
            return PhotoEditHelper.isAlmostSquareBitmap(width, height) ? square : height > width ? vertical : horizontal;
        }
        // With no size description, the same bitmap test applies, just without the square-size
        // shortcut.
        if (PhotoEditHelper.isAlmostSquareBitmap(width, height)) {
            return square;
        }
        return height > width ? vertical : horizontal;
    }

    /**
     * Each call makes a new template, but bounds and offsets point at the shared static objects.
     * Changing them on one template changes them for every later template.
     */
    public static EaselTemplate createEaselTemplate(UpsellSizeCatalog.UpsellSizeDescription upsellSizeDescription, int width, int height) {
        EaselTemplate easelTemplate = new EaselTemplate();
        PhotoOrientation photoOrientationCheckPhotoSize = checkPhotoSize(upsellSizeDescription, width, height);
        int iOrdinal = photoOrientationCheckPhotoSize.ordinal();
        // The description must be non-null here. checkPhotoSize accepts null, but sizeName is read
        // directly, and the match ignores case.
        if (upsellSizeDescription.sizeName.equalsIgnoreCase("easel_8x10")) {
            easelTemplate.backgroundImage = EaselImages.getEaselBGImage8x10(photoOrientationCheckPhotoSize);
            easelTemplate.bounds = BOUNDS_8X10[iOrdinal];
            easelTemplate.x = X_8X10[iOrdinal];
            easelTemplate.y = Y_8X10[iOrdinal];
            easelTemplate.offsets = OFFSETS_8X10[iOrdinal];
        } else {
            easelTemplate.backgroundImage = EaselImages.getEaselBGImage(photoOrientationCheckPhotoSize);
            easelTemplate.bounds = DEFAULT_BOUNDS[iOrdinal];
            easelTemplate.x = DEFAULT_X[iOrdinal];
            easelTemplate.y = DEFAULT_Y[iOrdinal];
            easelTemplate.offsets = DEFAULT_OFFSETS[iOrdinal];
        }
        return easelTemplate;
    }
}
