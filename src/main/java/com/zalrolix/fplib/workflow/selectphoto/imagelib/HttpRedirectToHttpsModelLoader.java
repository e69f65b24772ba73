/*
 * Glide URL loader that rewrites http: URLs to https: and passes them on to the wrapped GlideUrl
 * loader. BaseGlideUrlLoader turns the string returned by getUrl into the URL actually fetched.
 */
package com.zalrolix.fplib.workflow.selectphoto.imagelib;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

public class HttpRedirectToHttpsModelLoader extends BaseGlideUrlLoader<GlideUrl> {

    public HttpRedirectToHttpsModelLoader(ModelLoader<GlideUrl, InputStream> modelLoader) {
        super(modelLoader);
    }

    @Override
    public String getUrl(GlideUrl model, int width, int height, Options options) {
        String url = model.toStringUrl();
        // only the scheme is changed; any "http:" inside the query stays as it is.
        if (url.startsWith("http:")) {
            url = "https:" + url.substring("http:".length());
        }
       return url;
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        String modelUrl = model.toStringUrl();
        if (TextUtils.isEmpty(modelUrl)) {
            return false;
        }

        // Only http: URLs are taken; https: and empty URLs fall through to other GlideUrl loaders.
        if (modelUrl.startsWith("http:")) {
            return true;
        }
        return false;
    }
}
