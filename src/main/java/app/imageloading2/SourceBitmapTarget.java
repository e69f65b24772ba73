/*
 * Bitmap target for ImageLoader.loadBitmap. It passes start, success and failure on to an
 * ImageLoadingListener, always with a null view and with the uri string given to loadBitmap, not
 * the Glide model built from it.
 */
package app.imageloading2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.request.target.CustomTarget;

public final class SourceBitmapTarget extends CustomTarget<Bitmap> {
    public final ImageLoadingListener listener;
    public final String url;
    /**
     * The LoadRequest that loadBitmap took its size from.
     */
    public final LoadRequest imageSource;

    public SourceBitmapTarget(ImageLoadingListener listener, String url, LoadRequest ImageSource) {
        this.listener = listener;
        this.url = url;
        this.imageSource = ImageSource;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        if (listener != null) listener.onLoadingComplete(url, null, bitmap);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable errorDrawable) {
        // Clearing calls no listener method.
        if (imageSource != null)
            imageSource.getClass();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // The failure reason is always null, so listeners cannot tell why loading failed.
        if (listener != null) listener.onLoadingFailed(url, null, null);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (listener != null) listener.onLoadingStarted(url, null);
    }
}
