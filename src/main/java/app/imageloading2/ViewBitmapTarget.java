/*
 * Bitmap target that only passes Glide's start, success and failure callbacks on to an
 * ImageLoadingListener with the stored uri and view, and does nothing when cleared. loadIntoView
 * builds it only when no ImageView is given, so there the view passed along is null.
 */
package app.imageloading2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.request.target.CustomTarget;

public final class ViewBitmapTarget extends CustomTarget<Bitmap> {
    public final ImageLoadingListener listener;
    public final String url;
    public final ImageView imageView;

    public ViewBitmapTarget(ImageLoadingListener listener, String url, ImageView imageView) {
        this.listener = listener;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        // Nothing is displayed; the bitmap goes only to the listener, if one was given.
        if (listener != null)
            listener.onLoadingComplete(url, imageView, bitmap);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (listener != null) listener.onLoadingStarted(url, imageView);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // The failure reason is always null.
        if (listener != null) listener.onLoadingFailed(url, imageView, null);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable errorDrawable) {

    }
}
