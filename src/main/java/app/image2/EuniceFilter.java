/*
 * Supplies one of two colour lookup tables to the shared LutFilter pipeline, chosen by the variant
 * set at construction. Variant 0 pairs VividColorTable(0) with the name Eunice and its cache-key
 * string. Any other value, negatives included, uses MutedColorTable(1) with the SanFran name and
 * key. prepareLut is empty, so getLutValues builds a new table on each call.
 */
package app.image2;

import android.content.Context;

import java.security.MessageDigest;

import app.palette.colors.MutedColorTable;
import app.palette.colors.VividColorTable;

public final class EuniceFilter extends LutFilter {
    public final int variant;

    public EuniceFilter(Context context, int variant) {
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
                return (int[]) new VividColorTable(0).dataTable;
            default:
                return (int[]) new MutedColorTable(1).dataTable;
        }
    }

    @Override
    public final String getName() {
        switch (this.variant) {
            case 0:
                return "Eunice";
            default:
                return "SanFran";
        }
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        switch (this.variant) {
            case 0:
                messageDigest.update("EuniceTransformation".getBytes());
                return;
            default:
                messageDigest.update("SanFranTransformation".getBytes());
                return;
        }
    }

    @Override
    public final int hashCode() {
        // One fixed constant per variant keeps equal-variant instances hashing alike.
        switch (this.variant) {
            case 0:
                return 159270038;
            default:
                return 1507925314;
        }
    }
}
