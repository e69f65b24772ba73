/*
 * Supplies one of two colour lookup tables to the shared LutFilter pipeline, chosen by the variant
 * set at construction. Variant 0 pairs TintColorTable(0) with the name Brookeville and its
 * cache-key string. Any other value, negatives included, uses ShadeColorTable(1) with the
 * Poughkeepsie name and key. prepareLut is empty, so the table is created again on every
 * getLutValues call.
 */
package app.image2;

import android.content.Context;

import java.security.MessageDigest;

import app.palette.colors.ShadeColorTable;
import app.palette.colors.TintColorTable;

public final class BrookevilleFilter extends LutFilter {
    public final int variant;

    public BrookevilleFilter(Context context, int variant) {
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
                return (int[]) new TintColorTable(0).dataTable;
            default:
                return (int[]) new ShadeColorTable(1).dataTable;
        }
    }

    @Override
    public final String getName() {
        switch (this.variant) {
            case 0:
                return "Brookeville";
            default:
                return "Poughkeepsie";
        }
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        switch (this.variant) {
            case 0:
                // The distinct strings keep the two variants' disk-cache keys apart.
                messageDigest.update("BrookevilleTransformation".getBytes());
                return;
            default:
                messageDigest.update("PoughkeepsieTransformation".getBytes());
                return;
        }
    }

    @Override
    public final int hashCode() {
        switch (this.variant) {
            case 0:
                return -449191151;
            default:
                return -234006628;
        }
    }
}
