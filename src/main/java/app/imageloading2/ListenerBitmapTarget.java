/*
 * Bitmap target that hands a loaded bitmap to an ImageLoadingListener, keyed by a UriCacheKey
 * whose source string is reported in place of its cache key.
 */
package app.imageloading2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.CustomTarget;

/**
 * Reports success only, with key.toStringUrl() as the URI and a null view. Errors are dropped.
 */
public final class ListenerBitmapTarget extends CustomTarget<Bitmap> {
    public final ImageLoadingListener listener;
    /**
     * Held as GlideUrl, but the constructor accepts only a UriCacheKey.
     */
    public final GlideUrl key;

    public ListenerBitmapTarget(ImageLoadingListener listener, ImageLoader.UriCacheKey key) {
        this.listener = listener;
        this.key = key;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        if (listener != null) listener.onLoadingComplete(key.toStringUrl(), null, bitmap);
    }

    /**
     * Clearing is ignored; the listener is not told when the request is cleared.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable errorDrawable) {

    }
}
