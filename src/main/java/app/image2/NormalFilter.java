/*
 * Identity filter: transform hands back the source bitmap unchanged. Its name, cache key and hash
 * still mark it as a distinct Glide transformation.
 */
package app.image2;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public final class NormalFilter extends LutTransform {
    public NormalFilter(Context context) {
        super(context);
    }

    @Override
    public final int[] getLutValues() {
        // The empty table is never read, because this class does not run the LUT pipeline.
        return new int[0];
    }

    @Override
    public final String getName() {
        return "Home";
    }

    @Override
    public final void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update("NormalTransformation".getBytes());
    }

    @Override
    public final int hashCode() {
        return 1660661744;
    }

    @Override
    public final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        // No copy is made, so the caller receives the same bitmap object it passed in.
        return source;
    }
}
