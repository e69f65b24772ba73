/*
 * Glide loader for String URLs on the two store hosts that also name size and orientation. For
 * each load it builds an FPOnlineSourceFetcher over a shared OkHttp call factory.
 */
package com.zalrolix.fplib.workflow.selectphoto.imagelib;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

import okhttp3.Call;

/**
 * FPOnlineSourceModelLoader is a String to InputStream ModelLoader.
 */
public class FPOnlineSourceModelLoader implements ModelLoader<String, InputStream> {

    /**
     * The default factory for {@link FPOnlineSourceModelLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<String, InputStream> {

        /**
         * Every loader this factory builds shares this one call factory.
         */
        @NonNull
        private Call.Factory client;

        /**
         * Constructor for a new Factory that runs requests using the same client instance for all requests.
         */
        public Factory(@NonNull Call.Factory client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new FPOnlineSourceModelLoader(client);
        }

        /**
         * The client comes from outside, so teardown leaves it open.
         */
        @Override
        public void teardown() { /* not implemented */ }

    }


    @NonNull
    private Call.Factory client;

    public FPOnlineSourceModelLoader(@NonNull Call.Factory client) {
        this.client = client;
    }

    @Override
    public boolean handles(@NonNull String model) {
        return !TextUtils.isEmpty(model) && (model.contains(".printstore.example") || model.contains(".keepsakes.example")) && model.contains("size") && model.contains("orientation");
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The URL string is the source key, and width, height and options don't reach the fetcher.
        return new LoadData<>(new ObjectKey(model), new FPOnlineSourceFetcher(model, client));
    }

}
