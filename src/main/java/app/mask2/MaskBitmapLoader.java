/*
 * Loads the mask foreground bitmap for a path on a worker thread. It then posts to the main thread
 * to hide the spinner and show the bitmap in the front layer.
 */
package app.mask2;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;

import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;

/**
 * Custom runnable for loading mask bitmap asynchronously.
 */
public final class MaskBitmapLoader implements Runnable {

    public final McMaskView view;
    public final String path;

    public MaskBitmapLoader(McMaskView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public void run() {
        // The target is a square sized to the shorter side: a 1080 by 1920 view asks for 1080 by
        // 1080.
        int size = Math.min(view.height, view.width);
        ImageSize targetSize = new ImageSize(size, size);
        final Bitmap maskBitmap = ImageLoader.getInstance().loadBitmapSync(path, targetSize, view.displayOptions);
        view.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.progressBar.setVisibility(View.GONE);
                view.frontBgContainer.setVisibility(View.VISIBLE);
                view.frontBgView.setImageBitmap(maskBitmap);
            }
        });
    }
}
