/*
 * Plain mutable bag of display settings. ImageLoader turns it into Glide request options, and
 * ImageViewTarget reads it after a load. Callers fill a Builder, whose field initialisers are the
 * defaults, and build() copies every field into a new DisplayOptions. The fields stay public and
 * writable: for "drawable:" URIs, loadIntoView and preloadImage set fadeIn to false on the
 * caller's own object, so an options object shared across calls keeps that change.
 */
package app.imageloading2;

import android.graphics.Bitmap;

import app.glide.util.CacheKey;

public final class DisplayOptions {
    public int loadingResId;
    public int errorResId;
    public int emptyResId;
    public boolean downsampling;
    public boolean skipCache;
    public boolean fadeIn;

    /**
     * A priority of 6 exempts the request from the 2048 x 2048 size cap. Any other non-zero value
     * also goes through EnumOrdinalCodec to pick the downsample strategy.
     */
    public int priority;
    public Bitmap.Config pixelFormat;
    public boolean progressiveDecode;
    public int transformType;
    public int repeatCount;
    public androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback transformation;
    public int scaleMode;

    public CacheKey progressListener;

    public boolean usePreviousDrawable;

    public DisplayOptions(Builder b) {
        loadingResId = b.loadingResId;
        errorResId = b.errorResId;
        emptyResId = b.emptyResId;
        downsampling = b.downsampling;
        skipCache = b.skipCache;
        fadeIn = b.fadeIn;
        priority = b.priority;
        pixelFormat = b.pixelFormat;
        progressiveDecode = b.progressiveDecode;
        transformType = b.transformType;
        repeatCount = b.repeatCount;
        transformation = b.transformation;
        scaleMode = b.scaleMode;
        progressListener = b.progressListener;
        usePreviousDrawable = b.usePreviousDrawable;
    }

    public static final class Builder {
        public int loadingResId = 0;
        public int errorResId = 0;
        public int emptyResId = 0;
        public boolean downsampling = false;
        public boolean skipCache = false;
        public boolean fadeIn = false;
        public int priority = 3;
        public Bitmap.Config pixelFormat = null;
        public boolean progressiveDecode = false;
        public int transformType = 3;
        public int repeatCount = -2;
        public androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback transformation = null;
        public int scaleMode = 1;
        public boolean usePreviousDrawable = false;

        public CacheKey progressListener;

        public Builder() {
        }

        public final DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
