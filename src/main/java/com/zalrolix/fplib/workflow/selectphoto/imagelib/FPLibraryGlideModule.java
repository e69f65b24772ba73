/*
 * Registers the library's Glide components. Network GlideUrl loads go through an OkHttp client
 * with 30-second connect, read and write timeouts, and String models are offered first to
 * FPModelLoaderFactory.
 */
package com.zalrolix.fplib.workflow.selectphoto.imagelib;

import app.log.Logger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@GlideModule
public class FPLibraryGlideModule extends LibraryGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // replace drops the GlideUrl-to-InputStream loaders registered earlier, so this OkHttp
        // client serves those URL loads.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
        FPModelLoaderFactory factory = new FPModelLoaderFactory(context);

        // Put the String loader in front of the existing ones; prepend also drops cached loaders
        registry.prepend(String.class, InputStream.class, factory);

        Logger.debug(" image_lib ", " registerComponents FPLibraryGlideModule");
    }
}
