package app.imageloading2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Delivers loadBitmap results with a null view. Start, success and failure each reach the listener
 * when it is non-null.
 */
public final class SourceBitmapTarget extends i6.c_2<Bitmap> {
    public final ImageLoadingListener listener;
    public final String url;
    public final LoadRequest imageSource;

    public SourceBitmapTarget(ImageLoadingListener listener, String url, LoadRequest ImageSource) {
        this.listener = listener;
        this.url = url;
        this.imageSource = ImageSource;
    }

    @Override
    public void b(@NonNull Bitmap bitmap) {
        if (listener != null) listener.onLoadingComplete(url, null, bitmap);
    }

    @Override
    public void d(@Nullable Drawable errorDrawable) {
        // Only touches imageSource. The listener gets no call when the load is cleared.
        if (imageSource != null)
            imageSource.getClass();
    }

    @Override
    public void g(@Nullable Drawable errorDrawable) {
        if (listener != null) listener.onLoadingFailed(url, null, null);
    }

    @Override
    public void c(@Nullable Drawable placeholder) {
        if (listener != null) listener.onLoadingStarted(url, null);
    }
}
