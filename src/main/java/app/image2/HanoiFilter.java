/*
 * Supplies one of two colour lookup tables to the shared LutFilter pipeline, chosen by the variant
 * set at construction. Variant 0 pairs SoftColorTable with the name Hanoi. Any other value,
 * negatives included, uses VividColorTable(1) with the name Tbilisi. prepareLut is empty, so each
 * getLutValues call creates a new table.
 */
package app.image2;

import android.content.Context;

import java.security.MessageDigest;

import app.palette.colors.SoftColorTable;
import app.palette.colors.VividColorTable;

public final class HanoiFilter extends LutFilter {
    public final int variant;

    public HanoiFilter(Context context, int variant) {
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
                return (int[]) new SoftColorTable().dataTable;
            default:
                return (int[]) new VividColorTable(1).dataTable;
        }
    }

    @Override
    public final String getName() {
        switch (this.variant) {
            case 0:
                return "Hanoi";
            default:
                return "Tbilisi";
        }
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        switch (this.variant) {
            case 0:
                // This key has a Filter infix that the other variant's key lacks; changing either
                // string changes the digest, so entries cached under the old key are no longer
                // found.
                messageDigest.update("HanoiFilterTransformation".getBytes());
                return;
            default:
                messageDigest.update("TbilisiTransformation".getBytes());
                return;
        }
    }

    @Override
    public final int hashCode() {
        switch (this.variant) {
            case 0:
                return -1731613104;
            default:
                return -1133557417;
        }
    }
}
