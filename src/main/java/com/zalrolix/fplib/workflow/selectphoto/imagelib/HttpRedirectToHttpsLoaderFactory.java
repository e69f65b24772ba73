/*
 * Builds an HttpRedirectToHttpsModelLoader around the GlideUrl-to-InputStream loader that Glide's
 * multi-factory returns, so rewritten URLs are fetched by that loader.
 */
package com.zalrolix.fplib.workflow.selectphoto.imagelib;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class HttpRedirectToHttpsLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

    @NonNull
    @Override
    public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new HttpRedirectToHttpsModelLoader(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    /**
     * build holds no resources of its own, so teardown releases nothing.
     */
    @Override
    public void teardown() {

    }
}
