/*
 * Supplies one of two colour lookup tables to the shared LutFilter pipeline, chosen by the variant
 * set at construction. Variant 0 pairs MutedColorTable(0) with the name Charlottetown and its
 * cache-key string. Any other value, negatives included, uses TintColorTable(1) with the SanBenito
 * name and key. prepareLut is empty, so each call to getLutValues builds a new table.
 */
package app.image2;

import android.content.Context;

import java.security.MessageDigest;

import app.palette.colors.MutedColorTable;
import app.palette.colors.TintColorTable;

public final class CharlottetownFilter extends LutFilter {
    public final int variant;

    public CharlottetownFilter(Context context, int variant) {
        super(context);
        this.variant = variant;
    }

    @Override
    public final void prepareLut() {
    }

    @Override
    public final int[] getLutValues() {
        // The table object is dropped once its dataTable is read; only the int array reaches the
        // LUT allocation.
        switch (this.variant) {
            case 0:
                return (int[]) new MutedColorTable(0).dataTable;
            default:
                return (int[]) new TintColorTable(1).dataTable;
        }
    }

    @Override
    public final String getName() {
        switch (this.variant) {
            case 0:
                return "Charlottetown";
            default:
                return "SanBenito";
        }
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        switch (this.variant) {
            case 0:
                messageDigest.update("CharlottetownTransformation".getBytes());
                return;
            default:
                messageDigest.update("SanBenitoTransformation".getBytes());
                return;
        }
    }

    @Override
    public final int hashCode() {
        switch (this.variant) {
            case 0:
                return 1657330439;
            default:
                return 1705929602;
        }
    }
}
