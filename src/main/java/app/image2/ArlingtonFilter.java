/*
 * Supplies one of two colour lookup tables to the shared LutFilter pipeline, picked by the variant
 * given at construction. Variant 0 pairs ShadeColorTable(0) with the name Arlington and its own
 * cache-key string. Any other value, negatives included, uses BoldColorTable with the Oxford name
 * and key. prepareLut does nothing here, so each getLutValues call builds a fresh table object.
 */
package app.image2;

import android.content.Context;

import java.security.MessageDigest;

import app.palette.colors.BoldColorTable;
import app.palette.colors.ShadeColorTable;

public final class ArlingtonFilter extends LutFilter {
    public final int variant;

    public ArlingtonFilter(Context context, int variant) {
        super(context);
        this.variant = variant;
    }

    @Override
    public final void prepareLut() {
    }

    @Override
    public final int[] getLutValues() {
        switch (this.variant) {
            case 0:
                return (int[]) new ShadeColorTable(0).dataTable;
            default:
                return (int[]) new BoldColorTable().dataTable;
        }
    }

    @Override
    public final String getName() {
        switch (this.variant) {
            case 0:
                return "Arlington";
            default:
                return "Oxford";
        }
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        switch (this.variant) {
            case 0:
                messageDigest.update("ArlingtonTransformation".getBytes());
                return;
            default:
                messageDigest.update("OxfordTransformation".getBytes());
                return;
        }
    }

    @Override
    public final int hashCode() {
        // Fixed constants per variant, so any two instances with the same variant hash alike.
        switch (this.variant) {
            case 0:
                return -568274347;
            default:
                return 468484717;
        }
    }
}
