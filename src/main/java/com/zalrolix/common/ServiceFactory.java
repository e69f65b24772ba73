package com.zalrolix.common;

import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutionException;

import app.core3.AppState;

/**
 * Starts the caching of one image for MDResourceHelper.DownloadAndCacheImageTask: the image is
 * fetched into the image cache on the calling (background) thread.
 */
public final class ServiceFactory {

    /**
     * Returns 1 once the image at imageUrl is cached, 0 when the download fails or is interrupted.
     */
    public static int startCacheImageService(String imageUrl) throws InstantiationException {
        try {
            Glide.with(AppState.getApplication()).downloadOnly().load(imageUrl).submit().get();
            return 1;
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
