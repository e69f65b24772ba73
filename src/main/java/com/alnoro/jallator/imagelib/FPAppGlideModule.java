/*
 * Configures Glide for the whole app: it sets the log level and fixed byte limits for the internal
 * disk cache, the memory cache and the bitmap pool, and it adds no components of its own.
 */
package com.alnoro.jallator.imagelib;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class FPAppGlideModule extends AppGlideModule {

    @Override
    public final void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setLogLevel(2);
        // The limits step down: the disk cache is ten times the memory cache, the memory cache
        // twice the bitmap pool.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 1048576000));
        builder.setMemoryCache(new LruResourceCache(104857600));
        builder.setBitmapPool(new LruBitmapPool(52428800));
    }

    @Override
    public final void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Only the base class registration runs here.
        super.registerComponents(context, glide, registry);
    }
}
