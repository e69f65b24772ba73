/*
 * Loads images into views or bitmaps and prefetches image URLs in the background. A lazily created
 * shared instance holds three DisplayOptions presets, and its load methods pick a preset, build a
 * LoadRequest and hand it to the shared ImageLoader, reporting the outcome through
 * ImageLoadCallback. Banner loads report through BannerImageListener, and other loads report
 * through the inline listener in displayImage. Prefetching runs separately: cacheBannerUrls and
 * cacheImage queue URLs into DownloadAndCacheImageTask, which deduplicates them in a shared
 * pending list and starts each on a background executor.
 */
package com.zalrolix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.h_2;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zalrolix.taskmanager.Tasker;
import com.zalrolix.taskmanager.TaskerParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;

import app.core3.AppState;

import app.display.FileUtils2;
import app.display.ScreenUtils;

import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoadingListener;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;

import app.log.BackgroundExecutor;
import app.log.Logger;

import app.tasks2.TaskWorker.Result;

public final class MDResourceHelper
{
    private static final String TAG = "MDResourceHelper";

    /**
     * Within this class, used only by loadThumbnail.
     */
    public final DisplayOptions displayOptions;
    /**
     * Cheaper preset for dense or tablet screens: it skips the cache, has no fade, uses low
     * priority and decodes to RGB_565, which takes half the memory per pixel of ARGB_8888.
     */
    public final DisplayOptions lowQualityOptions;

    /**
     * Like displayOptions but without downsampling and with usePreviousDrawable set.
     */
    public final DisplayOptions bannerOptions;

    public static MDResourceHelper instance;

    public MDResourceHelper() {
        // image priority: 4 = normal, 1 = low
        DisplayOptions.Builder displayBuilder = new DisplayOptions.Builder();
        displayBuilder.downsampling = true;
        displayBuilder.fadeIn = true;
        displayBuilder.priority = 4;
        displayBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        displayBuilder.progressiveDecode = true;
        displayOptions = new DisplayOptions(displayBuilder);

        DisplayOptions.Builder bannerBuilder = new DisplayOptions.Builder();
        bannerBuilder.downsampling = false;
        bannerBuilder.fadeIn = true;
        bannerBuilder.priority = 4;
        bannerBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        bannerBuilder.progressiveDecode = true;
        bannerBuilder.usePreviousDrawable = true;
        bannerOptions = new DisplayOptions(bannerBuilder);

        DisplayOptions.Builder lowQualityBuilder = new DisplayOptions.Builder();
        lowQualityBuilder.downsampling = true;
        lowQualityBuilder.skipCache = true;
        lowQualityBuilder.fadeIn = false;
        lowQualityBuilder.progressiveDecode = true;
        lowQualityBuilder.priority = 1;
        lowQualityBuilder.pixelFormat = Bitmap.Config.RGB_565;
        lowQualityOptions = new DisplayOptions(lowQualityBuilder);
    }

    public static MDResourceHelper getInstance() {
        if (instance == null)
            instance = new MDResourceHelper();
        return instance;
    }

    public interface ImageLoadCallback {
        void onImageResult(String url, View view, Bitmap successBitmap);
    }

    /**
     * An empty array logs and returns. A null array would fail at length(), so callers must pass
     * one. An entry that getString rejects is logged and skipped, and the remaining entries are
     * still queued.
     */
    public static void cacheBannerUrls(JSONArray bannerUrls) {
        if (bannerUrls.length() <= 0) {
            Logger.e(TAG, "initPicMap--->bannerUrls == null!");
            return;
        }
        for (int i = 0; i < bannerUrls.length(); i++) {
            try {
                cacheImage(bannerUrls.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty URLs are ignored, and the rest go to the shared deduplicating download queue.
     */
    public static void cacheImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            DownloadAndCacheImageTask.addDownLoadCacheTask(url, 1);
        }
    }

    /**
     * Shortcut with a fixed 1500x1500 target and no placeholder (-1).
     */
    public void loadImage(String url, final ImageView view, ImageLoadCallback imageLoadCallback) {
        loadImageWithPlaceholder(url, new ImageSize(1500, 1500), view, -1, imageLoadCallback);
    }

    public void loadImageWithPlaceholder(String url, ImageSize size, final ImageView view, final int placeholderResId, ImageLoadCallback imageLoadCallback) {
        DisplayOptions options;
        // Screens with a density of 3 or more, or devices classed as PAD_3x4, get
        // lowQualityOptions, and others pass null options to the loader. Example: a density of
        // 2.75 gives null, and a density of 3.0 gives lowQualityOptions.
        if (AppState.getApplication().getResources().getDisplayMetrics().density >= 3 ||
                ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            options = lowQualityOptions;
        } else {
            options = null;
        }
        displayImage(url, size, view, placeholderResId, options, imageLoadCallback);
    }

    public void loadBanner(String loadUrl, ImageSize renderSize, final ImageView view, final int placeholderResId, ImageLoadCallback imageLoadCallback) {

        // Without a view, nothing is loaded and the callback is not called.
        if (view == null) {
            Logger.e(TAG, "loadBanner--->imageview==null!");
            return;
        }
        // An empty URL shows the placeholder if one was given and returns without calling the
        // callback, unlike displayImage, which reports null.
        if (loadUrl == null || loadUrl.length() <= 0) {
            if (placeholderResId != -1) {
                view.setImageResource(placeholderResId);
            }
            Logger.e(TAG, "loadBanner--->m_cur_banner_url==null!");
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayOptions temp_displayOptions;
        if (TextUtils.isEmpty(loadUrl)
                || (!FileUtils2.isLocalPath(loadUrl) && !loadUrl.startsWith("drawable"))) {
            temp_displayOptions = bannerOptions;
        } else {
            // local and drawable banners are shown without the fade-in
            DisplayOptions.Builder builder = new DisplayOptions.Builder();
            // Remote URLs reuse the bannerOptions instance. Here every field is copied into a new
            // Builder, so a field added to DisplayOptions must also be copied here, or it falls
            // back to the Builder default.
            builder.skipCache = bannerOptions.skipCache;
            builder.progressiveDecode = bannerOptions.progressiveDecode;
            builder.loadingResId = bannerOptions.loadingResId;
            builder.errorResId = bannerOptions.errorResId;
            builder.emptyResId = bannerOptions.emptyResId;
            builder.priority = bannerOptions.priority;
            builder.transformType = bannerOptions.transformType;
            builder.pixelFormat = bannerOptions.pixelFormat;
            builder.downsampling = bannerOptions.downsampling;
            builder.progressListener = bannerOptions.progressListener;
            builder.usePreviousDrawable = bannerOptions.usePreviousDrawable;
            builder.fadeIn = false;
            temp_displayOptions = new DisplayOptions(builder);
        }

        // BannerImageListener applies the bitmap or placeholder and then forwards the result to
        // imageLoadCallback.
        imageLoader.displayImageFull(view, temp_displayOptions,
                new BannerImageListener(placeholderResId, view, imageLoadCallback), renderSize, loadUrl);
    }

    /**
     * Uses the same preset choice as loadImageWithPlaceholder but has no view or placeholder, so
     * the result arrives only through imageLoadCallback.
     */
    public void loadBitmap(String url, ImageSize size, ImageLoadCallback imageLoadCallback) {
        DisplayOptions options;
        if (AppState.getApplication().getResources().getDisplayMetrics().density >= 3 ||
                ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            options = lowQualityOptions;
        } else {
            options = null;
        }
        displayImage(url, size, null, -1, options, imageLoadCallback);
    }

    public void loadThumbnail(String url, ImageLoadingListener listener) {
        ImageLoader cacheManager = ImageLoader.getInstance();
        // Fixed 512x512 target with displayOptions, and the result goes straight to the caller's
        // listener.
        LoadRequest loadRequest = new LoadRequest(new ImageSize(512, 512), 1);
        cacheManager.loadBitmap(url, loadRequest, displayOptions, listener);
    }

    /**
     * Shared path for loadImageWithPlaceholder and loadBitmap. An empty URL is handled at once:
     * the placeholder is shown if both it and a view exist, and a null bitmap goes to the
     * callback. Any other URL is resolved asynchronously through the listener below.
     */
    public static void displayImage(String url, ImageSize renderSize, final ImageView view, final int placeholderResId, DisplayOptions options, final ImageLoadCallback imageLoadCallback) {
        if (url == null || url.length() <= 0) {
            if (placeholderResId != -1 && view != null) {
                view.setImageResource(placeholderResId);
            }
            if (imageLoadCallback != null) {
                imageLoadCallback.onImageResult(url, view, null);
            }
            return;
        }
        // A null size falls back to the full screen size.
        if (renderSize == null) {
            renderSize = new ImageSize(ScreenUtils.getScreenSize(AppState.getApplication()).getWidth(),
                    ScreenUtils.getScreenSize(AppState.getApplication()).getHeight());
        }
        LoadRequest loadRequest = new LoadRequest(renderSize, 2);

        ImageLoader loader = ImageLoader.getInstance();
        loader.loadBitmap(url, loadRequest, options, new ImageLoadListener() {
            @Override
            public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedBitmap) {
                // The bitmap is set even when null, unlike BannerImageListener, which skips a null
                // bitmap.
                if (view != null)
                    view.setImageBitmap(loadedBitmap);
                if (imageLoadCallback != null) {
                    imageLoadCallback.onImageResult(imageUri, view, loadedBitmap);
                }
                Logger.d(TAG, "image load complete: " + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
                if (placeholderResId != -1 && view != null) {
                    view.setImageResource(placeholderResId);
                }
                Logger.e(TAG, "image load failed: " + imageUri);
                if (imageLoadCallback != null) {
                    imageLoadCallback.onImageResult(imageUri, view, null);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View loadingView) {
                Logger.e(TAG, "image load start: " + imageUri);
            }
        });
    }

    /**
     * The view itself is not passed to the loader. Only its scale type and cleared state are used
     * here, so the listener has to apply the result.
     */
    public static void loadIntoView(ImageView view, DisplayOptions options, ImageLoadingListener listener, ImageSize renderSize, String loadUrl) {
        if (view != null) {
            view.clearAnimation();
            // With downsampling on, the old image is cleared first, so the view stays empty until
            // the new bitmap arrives.
            if (options != null && options.downsampling) {
                view.setImageDrawable(null);
            }
        }
        int scaleType = (view == null) ? 1 : h_2.c(view);
        LoadRequest loadRequest = new LoadRequest(renderSize, scaleType);
        // local files are shown without the fade-in
        if (options != null && options.fadeIn
                && !TextUtils.isEmpty(loadUrl) && FileUtils2.isLocalPath(loadUrl)) {
            // Unlike loadBanner, a URL starting with "drawable" keeps the fade-in here. Only local
            // paths get the rebuilt copy, with the same field-by-field copy as loadBanner.
            DisplayOptions.Builder builder = new DisplayOptions.Builder();
            builder.skipCache = options.skipCache;
            builder.progressiveDecode = options.progressiveDecode;
            builder.loadingResId = options.loadingResId;
            builder.errorResId = options.errorResId;
            builder.emptyResId = options.emptyResId;
            builder.priority = options.priority;
            builder.transformType = options.transformType;
            builder.pixelFormat = options.pixelFormat;
            builder.downsampling = options.downsampling;
            builder.progressListener = options.progressListener;
            builder.usePreviousDrawable = options.usePreviousDrawable;
            builder.fadeIn = false;
            options = new DisplayOptions(builder);
        }
        ImageLoader.getInstance().loadBitmap(loadUrl, loadRequest, options, listener);
    }

    public static class DownloadAndCacheImageTask extends Tasker {
        /**
         * URLs queued but not yet confirmed cached. The list is wrapped as synchronized because
         * executor threads remove entries while callers add them.
         */
        public static final List<String> pendingUrls =
                Collections.synchronizedList(new ArrayList<String>());  //待添加下载的地址
        public static final Executor downloadExecutor = BackgroundExecutor.getNewThreadPoolExecutor(2000);

        public static void addDownLoadCacheTask(final String imageUrl, final int downloadPriority) {
            Log.d(TAG, " [" + Thread.currentThread().getName() + "] addDownLoadCacheTask: " + imageUrl);
            if (!TextUtils.isEmpty(imageUrl)) {
                // A URL already pending is skipped. Example: cacheImage("a") called twice before
                // the first job reports back starts only one job.
                if (!pendingUrls.contains(imageUrl)) {
                    pendingUrls.add(imageUrl);
                    Runnable startCacheImageService = new Runnable() {
                        public void run() {
                            int result;
                            try {
                                result = ServiceFactory.startCacheImageService(imageUrl);
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                                result = 0;
                            }
                            // Only a non-zero result removes the URL. On zero, including the
                            // InstantiationException path, it stays in the static list, so later
                            // calls for that URL are skipped for the life of the process.
                            if (result != 0) {
                                pendingUrls.remove(imageUrl);
                            }
                        }
                    };
                    downloadExecutor.execute(startCacheImageService);
                }
            }
        }

        public final String url;

        public DownloadAndCacheImageTask(@NonNull Context context, @NonNull TaskerParameters params) {
            super(context, params);
            // The URL comes from the task input under the key "url". It may be empty, and runTask
            // turns that into failure.
            url = params.inputData.getString("url");
        }

        @NonNull
        @Override
        public final Result runTask() {
            if (TextUtils.isEmpty(url)) return Result.failure();
            try {
                // submit().get() blocks until Glide has fetched the image, so this must run off
                // the main thread. An execution or interrupt error turns into failure.
                Glide.with(getAppContext()).load(url).submit().get();
                return Result.success();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            return Result.failure();
        }
    }
}
