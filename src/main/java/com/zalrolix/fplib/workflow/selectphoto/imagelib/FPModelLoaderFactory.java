/*
 * Factory that Glide calls to build FPModelLoader instances, each given the context passed in at
 * registration.
 */
package com.zalrolix.fplib.workflow.selectphoto.imagelib;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class FPModelLoaderFactory implements ModelLoaderFactory<String, InputStream> {

    private Context context;

    public FPModelLoaderFactory(Context ctx) {
        this.context = ctx;
    }

    @NonNull
    @Override
    public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new FPModelLoader(context);
    }

    /**
     * build creates no shared resources, so teardown has nothing to release.
     */
    @Override
    public void teardown() {

    }

}
