/*
 * Glide loader for String models that accepts the prefixes and path kinds FPDataFetcher
 * understands and creates one fetcher per load.
 */
package com.zalrolix.fplib.workflow.selectphoto.imagelib;

import app.display.FileUtils2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class FPModelLoader implements ModelLoader<String, InputStream> {

    private Context context;

    public FPModelLoader(Context context) {
        this.context = context;
    }

    @Override
    public boolean handles(@NonNull final String model) {
        // These checks mirror the branches of FPDataFetcher.loadData; a string that matches none
        // of them is left to Glide's other String loaders.
        return !TextUtils.isEmpty(model) && (model.startsWith("dropboxthumbnail:\\")
                || model.startsWith("https://db.tt")
                || model.startsWith("clouddrivethumbnail:\\")
                || model.startsWith("templatethumbnail:\\")
                || model.startsWith("drawable://")
                || FileUtils2.isFilePath(model)
                || FileUtils2.isContentPath(model));
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The model string alone is the source key, so equal strings share cached data; width,
        // height and options never reach the fetcher.
        return new LoadData<>(new ObjectKey(model), new FPDataFetcher(model, context));
    }
}
