package app.imageloading2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment;

/**
 * Reports success only, with key.d() as the URI and a null view. Errors are dropped.
 */
public final class ListenerBitmapTarget extends i6.c_2<Bitmap> {
    public final ImageLoadingListener listener;
    public final w5.g_2 key;

    public ListenerBitmapTarget(DynamicScrollableFragment.CoverImageListener listener, ImageLoader.UriCacheKey key) {
        this.listener = listener;
        this.key = key;
    }

    @Override
    public void b(@NonNull Bitmap bitmap) {
        if (listener != null) listener.onLoadingComplete(key.d(), null, bitmap);
    }

    @Override
    public void d(@Nullable Drawable errorDrawable) {

    }
}
