package app.imageloading2;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's memory cache with the loader's context, which must be set before run(). Runs on
 * the main thread.
 */
public final class CacheClearTask implements Runnable {
    public final ImageLoader imageLoader;

    public CacheClearTask(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }


    @Override
    public final void run() {
        Glide.get(imageLoader.context).clearMemory();
    }
}
