/*
 * Base for Glide bitmap transformations. It keeps the Context needed for RenderScript and declares
 * the lookup table and display name that each filter supplies.
 */
package app.image2;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import android.content.Context;

public abstract class LutTransform extends BitmapTransformation {
    public final Context context;

    public abstract int[] getLutValues();

    public abstract String getName();

    public LutTransform(Context context) {
        this.context = context;
    }
}
