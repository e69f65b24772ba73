/*
 * Glide target that shows a loaded drawable in an ImageView and passes start, success and failure
 * on to an ImageLoadingListener with the original uri string. loadIntoView creates it when a view
 * is given and passes that view twice. The first goes to the Glide base class; the second is the
 * field used for scale fixes and callbacks. Failures always carry a null FailReason.
 */
package app.imageloading2;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.util.ArrayList;

public final class ImageViewTarget extends DrawableImageViewTarget {
    public final ImageLoadingListener listener;
    public final DisplayOptions options;
    public final String url;
    public final ImageView imageView;

    public ImageViewTarget(ImageView imageView, ImageLoadingListener listener, String url, ImageView imageView1, DisplayOptions options) {
        super(imageView);
        this.listener = listener;
        this.url = url;
        this.imageView = imageView1;
        this.options = options;
    }

    /**
     * Animatable results are started first. A BitmapDrawable reports its bitmap and a GifDrawable
     * reports null. Any other drawable is shown, but the listener is never told it completed.
     */
    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // Shows the drawable and starts it when it is animated.
        super.onResourceReady(resource, transition);
        final Bitmap bitmap;
        if (resource instanceof BitmapDrawable) {
            if (options != null) {
                // scaleMode 2 hands the bitmap to ImageViewUtilsKt.scaleFitWidth before the
                // listener hears of completion.
                if (2 == options.scaleMode) {
                    bitmap = ((BitmapDrawable) resource).getBitmap();
                    ImageViewUtilsKt.scaleFitWidth(imageView, bitmap);
                }
            }
            if (listener != null)
                listener.onLoadingComplete(url, this.imageView, ((BitmapDrawable) resource).getBitmap());
        } else if (resource instanceof GifDrawable) {
            // A repeatCount above -2 becomes the loop count as given, so 3 gives 3; the default
            // -2, or anything lower, gives setLoopCount(0).
            int repeatCount = options != null ? options.repeatCount : -2;
            if (repeatCount > -2)
                ((GifDrawable) resource).setLoopCount(repeatCount);
            else ((GifDrawable) resource).setLoopCount(0);
            if (options != null) {
                if (options.transformation != null) {
                    ((GifDrawable) resource).registerAnimationCallback(options.transformation);
                }
            }

            // GIFs always get CENTER_CROP whatever the view's scale type was, and the drawable is
            // set again on the field view.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.imageView.setImageDrawable(resource);
            if (listener != null) listener.onLoadingComplete(url, this.imageView, null);
        } else {
            this.imageView.setImageDrawable(resource);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        // super runs first, so the placeholder is already shown when the listener is told loading
        // started.
        if (listener != null) listener.onLoadingStarted(url, imageView);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable errorDrawable) {
        // Empties the view before the base class clears its own state, so the view keeps no bitmap
        // from the cleared request.
        if (imageView != null)
            imageView.setImageBitmap(null);
        super.onLoadCleared(errorDrawable);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null) listener.onLoadingFailed(url, imageView, null);
    }
}
