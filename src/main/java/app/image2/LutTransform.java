package app.image2;

import android.content.Context;

/**
 * Holds the context that RenderScript needs. Subclasses supply the table and a display name.
 */
public abstract class LutTransform extends z5.f_2 {
    public final Context context;

    public abstract int[] getLutValues();

    public abstract String getName();

    public LutTransform(Context context) {
        this.context = context;
    }
}
