/*
 * Process-wide entry point that turns a URI plus optional DisplayOptions into Glide requests. The
 * display methods all funnel into loadIntoView, which picks a target, a request manager and a
 * placeholder. loadBitmap, preloadImage and loadBitmapSync load plain bitmaps. Every path builds
 * its model with getModel and its RequestOptions with convertOptions, reached through
 * createOptions except in loadBitmap, which caps its own size. The shared context field must be
 * set before loading; while it is null, loadIntoView, loadBitmap and loadBitmapSync start no load
 * for a non-empty URI.
 */
package app.imageloading2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dispatch2.EnumOrdinalCodec;
import app.imaging.limits.BitmapSizeLimiter;
import app.ui.SpecialEffectsUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;

public final class ImageLoader {
    public static volatile ImageLoader instance;
    /**
     * Application-wide context, used for Glide.with when no ImageView is given and read by
     * CacheClearTask. Nothing here assigns it, so callers set it once before loading.
     */
    public Context context = null;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * With no size given, createOptions takes the size from the view's width and height once both
     * are above zero; before layout there is no override.
     */
    public final void displayImage(ImageView imageView, String uri) {
        displayImageFull(imageView, null, null, null, uri);
    }

    public final void displayImageFull(ImageView imageView, final DisplayOptions options,
                                       final ImageLoadingListener listener, ImageSize initSize, String uri) {

        loadIntoView(uri, imageView, initSize, options, null, listener);
    }

    /**
     * An empty or null uri reports onLoadingStarted and then onLoadingFailed with a null reason,
     * whatever the context. A non-empty uri returns with no callback at all when context is null
     * or when the view's Activity is destroyed or finishing.
     */
    public final void loadIntoView(String uri, ImageView imageView, ImageSize initSize, final DisplayOptions options, Integer repeatCount, final ImageLoadingListener listener) {
        if (!TextUtils.isEmpty(uri)) {
            // With a view, the result goes to an ImageViewTarget that shows it. Without one, a
            // ViewBitmapTarget only forwards callbacks, with a null view.
            Target target = (imageView != null ? new ImageViewTarget(imageView, listener, uri, imageView, options)
                    : new ViewBitmapTarget(listener, uri, imageView));
            if (context != null) {
                if (options != null) {
                    // Turning off fadeIn makes convertOptions choose DiskCacheStrategy.AUTOMATIC
                    // rather than ALL. This writes to the caller's object.
                    if (uri != null && uri.startsWith("drawable:"))
                        options.fadeIn = false;
                }
                RequestManager requestManager;
                if (imageView != null) {
                    // findActivity unwraps ContextWrappers, so a view whose context is a wrapper
                    // still reaches its Activity; a null result skips the destroyed check.
                    Activity activity = findActivity(imageView.getContext());
                    if (activity != null && (activity.isDestroyed() || activity.isFinishing())) {
                        return;
                    } else {
                        // Glide.with(imageView) ties the request to whatever hosts the view, while
                        // the null-view branch uses the shared context.
                        requestManager = Glide.with(imageView);
                    }
                } else {
                    requestManager = Glide.with(context);
                }
                RequestBuilder<Drawable> requestBuilder = requestManager
                        .load(getModel(uri))
                        .apply(createOptions(imageView, options, initSize));
                // An explicit repeatCount takes precedence. Otherwise, with usePreviousDrawable,
                // the view's current drawable is the placeholder, unless that drawable is a GifDrawable.
                if (repeatCount != null) {
                    // The Integer goes to placeholder(int), a resource id, and replaces any
                    // placeholder that convertOptions set from loadingResId or emptyResId.
                    requestBuilder.placeholder(repeatCount);
                } else if (imageView != null && options != null && options.usePreviousDrawable) {
                    Drawable currentDrawable = imageView.getDrawable();
                    if (currentDrawable != null && !(currentDrawable instanceof GifDrawable))
                        requestBuilder.placeholder(imageView.getDrawable());
                }
                requestBuilder.into(target);
            }
        } else if (listener != null) {
            listener.onLoadingStarted(uri, imageView);
            listener.onLoadingFailed(uri, imageView, null);
        }
    }


    /**
     * Bitmap counterpart of loadIntoView that reports to a SourceBitmapTarget. With an empty uri
     * or a null context nothing happens and the listener is never called.
     */
    public final void loadBitmap(String uri, final LoadRequest request, DisplayOptions options,
                                 final ImageLoadingListener bitmapsLoadListener) {
        if (!TextUtils.isEmpty(uri) && context != null) {
            // Throws NullPointerException when request is null, before any Glide work starts.
            request.getClass();
            if (!TextUtils.isEmpty(uri)) {
                if ((uri.startsWith("drawable:"))) {
                    DisplayOptions options_ = options;
                    if (options == null) {
                        // A null options becomes a default-built object, so convertOptions takes
                        // its non-null branch with Builder defaults such as priority 3 instead of
                        // the bare null-options path.
                        options_ = new DisplayOptions.Builder().build();
                    }
                    options_.fadeIn = false;
                    options = options_;
                }
            }
            RequestBuilder<Bitmap> mRS = Glide.with(context).asBitmap();
            ImageSize requestSize = request != null ? request.size : null;
            // The request size counts only when both sides are above zero; otherwise no override
            // is set and the target's default size applies. For example, 3000 x 1000 passes this
            // test and is then capped to 2048 x 2048, which does not keep the aspect ratio.
            ImageSize integerSize = (
                   (requestSize != null ? requestSize.width : 0) > 0 &&
                            (requestSize != null ? requestSize.height : 0) > 0)
                    ? new ImageSize((requestSize != null ? requestSize.width : 0), (requestSize != null ? requestSize.height : 0)) : null;

            if (integerSize != null) {
                final boolean shouldLimit = options != null ? options.priority != 6 : true;
                if (shouldLimit) {
                    if (integerSize.height <= 0 || integerSize.width <= 0) {
                        integerSize = new ImageSize(2048, 2048);
                    }
                    if ((integerSize.width > 2048 || integerSize.height > 2048)
                    ) {
                        integerSize = new ImageSize(2048, 2048);
                    }
                }
            }
            mRS.apply(convertOptions(options, integerSize))
                    .load(getModel(uri))
                    .into(new SourceBitmapTarget(bitmapsLoadListener, uri, request));
        }
    }


    public final void displayImageWithOptions(String uri, ImageView imageView, final DisplayOptions options) {
        displayImageFull(imageView, options, null, null, uri);
    }

    public final void displayImageWithListener(DisplayOptions options, final String uri,
                                               ImageView imageView, final ImageLoadingListener listener) {
        displayImageFull(imageView, options, listener, null, uri);
    }

    public final void preloadImage(final String uri, ImageSize initSize, final DisplayOptions options, final ImageLoadingListener listener) {

        if (options != null) {
            if (uri != null && uri.startsWith("drawable:"))
                options.fadeIn = false;
        }
        // A null view means only initSize can set an override. Failures are not reported, since
        // the anonymous target overrides only success and clear.
        Glide.with(context).asBitmap().load(getModel(uri)).apply(createOptions(null, options, initSize)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                if (listener != null) {
                    listener.onLoadingComplete(uri, null, bitmap);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Blocks the calling thread on submit().get() until Glide finishes. Returns null when context
     * is null, or when the load fails or is interrupted, after printing the stack trace.
     */
    public final Bitmap loadBitmapSync(String uri, ImageSize initSize, DisplayOptions options) {
        if (context != null) {
            try {
                if (options != null) {
                    if (uri != null) {
                        if ((uri.startsWith("drawable:"))) {
                            // A "drawable:" uri gets a copy with fadeIn off, leaving the caller's
                            // object unchanged. repeatCount, transformation and scaleMode are not
                            // copied, so they take the Builder defaults -2, null and 1.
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
                            options = builder.build();
                        }
                    }
                }
                return Glide.with(context).asBitmap().
                        apply(createOptions(null, options, initSize)).
                        load(getModel(uri)).submit().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Any non-empty uri containing "surl.php" anywhere becomes a SurlCacheKey, so its cache key
     * ignores other query parameters. Other values, null and empty included, pass through as the
     * string.
     */
    public static Object getModel(String uri) {
        Object ret = uri;
        if (!TextUtils.isEmpty(uri) && uri.contains("surl.php")) {
            ret = new SurlCacheKey(uri);
        }
        return ret;
    }

    /**
     * Size comes from initSize, else from the view's measured size when both sides are above zero,
     * else there is none and no override is set. Unless priority is 6, a size with any side at or
     * below zero, or above 2048, becomes exactly 2048 x 2048: a 4000 x 300 view and an initSize of
     * 0 x 500 both end up 2048 x 2048.
     */
    @SuppressLint("CheckResult")
    public static RequestOptions createOptions(ImageView imageView,
                                       final DisplayOptions options_, ImageSize initSize) {
        ImageSize size = initSize;
        if (size == null) {
            if (imageView != null) {
                if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                    size = new ImageSize(imageView.getWidth(), imageView.getHeight());
                }
            }
        }

        if (size != null) {
            final DisplayOptions options = options_;
            final boolean shouldLimit = options != null ? options.priority != 6 : true;
            if (shouldLimit) {
                if (size.height <= 0 || size.width <= 0) {
                    size = new ImageSize(2048, 2048);
                }
                // Cap the requested size at 2048 x 2048
                if ((size.width > 2048 || size.height > 2048)
                ) {
                    size = new ImageSize(2048, 2048);
                }
            }
        }
        return convertOptions(options_, size);
    }

    /**
     * Maps DisplayOptions onto a fresh RequestOptions and applies size as an override when given.
     * On every path it sets a downsample strategy and disallows hardware bitmaps.
     */
    @SuppressLint("CheckResult")
    public static RequestOptions convertOptions(DisplayOptions options_,
                                        ImageSize size) {
        final DisplayOptions options = options_;
        RequestOptions requestOptions;
        // Null options give a plain object with skipMemoryCache(false) and no placeholder, format or transition
        // settings.
        if (options != null) {
            DecodeFormat decodeFormat = DecodeFormat.PREFER_ARGB_8888;
            requestOptions = new RequestOptions();
            if (options.loadingResId != 0) {
                requestOptions.placeholder(options.loadingResId);
            }
            if (options.errorResId != 0) {
                requestOptions.error(options.errorResId);
            }
            // Set after loadingResId, so when both are non-zero, emptyResId is the placeholder
            // that remains.
            if (options.emptyResId != 0) {
                requestOptions.placeholder(options.emptyResId);
            }
            requestOptions.skipMemoryCache(!options.skipCache);
            if (options.progressListener != null) {
                // Putting progressListener in the signature keeps results loaded with different
                // values in separate cache entries.
                requestOptions.signature(new ObjectKey(options.progressListener));
            }
            // fadeIn true caches both source and transformed data on disk; false leaves the choice
            // to Glide's AUTOMATIC strategy.
            requestOptions.diskCacheStrategy(options.fadeIn ? DiskCacheStrategy.ALL : DiskCacheStrategy.AUTOMATIC);
            // Only RGB_565 maps to PREFER_RGB_565. Every other non-null config, ARGB_8888
            // included, maps to PREFER_ARGB_8888, and null leaves Glide's default format.
            if (options.pixelFormat != null) {
                if (options.pixelFormat == Bitmap.Config.ARGB_8888) {
                    requestOptions.format(decodeFormat);
                } else if (options.pixelFormat == Bitmap.Config.RGB_565) {
                    requestOptions.format(DecodeFormat.PREFER_RGB_565);
                } else {
                    requestOptions.format(decodeFormat);
                }
            }
        } else {
            requestOptions = null;
        }
        if (requestOptions == null) {
            requestOptions = new RequestOptions();
            requestOptions.skipMemoryCache(false);
        }
        if (size != null) {
            requestOptions.override(size.width, size.height);
        }
        int priority = (options != null ? options.priority : 0);
        DownsampleStrategy resizer = DownsampleStrategy.AT_MOST;
        // Priority 0, which null options always give, keeps AT_MOST. Otherwise the ordinal from
        // EnumOrdinalCodec picks the resizer, and unlisted ordinals also keep AT_MOST.
        if (priority != 0) {
            switch (EnumOrdinalCodec.ordinal(priority)) {
                case 0:
                case 1:
                    resizer = BitmapSizeLimiter.sizeLimiter;
                    break;
                case 5:
                    resizer = DownsampleStrategy.CENTER_INSIDE;
                    break;
                default:
                    break;
            }
        }
        requestOptions.downsample(resizer);
        // Applied to every request, null options included, so decoded bitmaps are never
        // Bitmap.Config.HARDWARE and their pixels stay readable.
        requestOptions.disallowHardwareConfig();
        if (options != null) {
            // Glide's request priority comes from transformType, not from the priority field; null
            // options keep Glide's default priority.
            requestOptions.priority(SpecialEffectsUtils.toGlidePriority(options.transformType));
        }
        return requestOptions;
    }

    /**
     * Recurses through getBaseContext of each ContextWrapper until it finds an Activity; an
     * application context or any other non-wrapper yields null.
     */
    public static Activity findActivity(@NonNull Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            return findActivity(wrapper.getBaseContext());
        }
        return null;
    }


    /**
     * Rebuilds the URL with only the id and s parameters, using an empty string for a missing one,
     * e.g. ...?s=2&id=7&t=9 becomes ...?id=7&s=2. On URISyntaxException, url stays null and
     * getCacheKey() falls back to the superclass.
     */
    public static final class SurlCacheKey extends GlideUrl {
        public String url;

        public SurlCacheKey(String sourceId) {
            super(sourceId);
            // Only uris containing "surl.php" get a rebuilt url. getModel builds this class for no
            // other uri, but a direct caller passing another uri gets the superclass key.
            if (sourceId.contains("surl.php")) {
                Uri uri = Uri.parse(sourceId);

                String id = "";
                String s = "";

                if (uri.getQueryParameter("id") != null) {
                    id = uri.getQueryParameter("id");
                }
                if (uri.getQueryParameter("s") != null) {
                    s = uri.getQueryParameter("s");
                }
                try {
                    // Because only id and s are kept, links that differ only in other parameters
                    // share one cache entry, while the full original string is still what GlideUrl
                    // loads.
                    String query = String.format("id=%s&s=%s", id, s);
                    url = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), query, uri.getFragment()).toString();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final String getCacheKey() {
            if (TextUtils.isEmpty(url)) {
                return super.getCacheKey();
            }
            return url;
        }
    }

    /**
     * Cache key built from scheme, host and path with no separators, so query parameters do not
     * split the cache: scheme https, host h and path /a.png give "httpsh/a.png". The one-argument
     * constructor leaves cacheKey null, so the superclass key is used.
     */
    public static final class UriCacheKey extends GlideUrl {
        public String cacheKey;

        public UriCacheKey(String sourceId) {
            super(sourceId);
        }

        public UriCacheKey(String sourceId, int width) {
            super(sourceId);
            Uri uri = Uri.parse(sourceId);
            String host = uri.getHost();
            String path = uri.getPath();
            cacheKey = uri.getScheme() + host + path;
        }

        @Override
        public final String getCacheKey() {
            return cacheKey == null ? super.getCacheKey() : cacheKey;
        }
    }

}
