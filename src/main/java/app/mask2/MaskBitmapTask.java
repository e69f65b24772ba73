/*
 * Runs on a worker thread and loads every image for the mask view with synchronous ImageLoader
 * calls. Each result is posted to the view's main-thread handler, since views may only be changed
 * there. It first loads the cart preview at the view's size and the source image as a size-by-size
 * square. It then walks the template's photo slots in list order, posting one update per slot so
 * each appears as soon as it is loaded.
 */
package app.mask2;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.template.PhotoSlot;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;
import com.zalrolix.views.ImageTouchView;

import java.util.List;

/**
 * Loads the preview bitmaps and the bitmap of each photo slot off the main thread.
 */
public final class MaskBitmapTask implements Runnable {
    public final String cartImageKey;
    public final String sourcePath;
    public final int size;
    public final McMaskView view;

    public MaskBitmapTask(McMaskView view, String cartImagePath, String sourcePath, int size) {
        this.view = view;
        this.cartImageKey = cartImagePath;
        this.sourcePath = sourcePath;
        this.size = size;
    }

    @Override
    public void run() {
        final Bitmap cartPre = ImageLoader.getInstance().loadBitmapSync(cartImageKey, new ImageSize(view.getWidth(), view.getHeight()), view.displayOptions);
        final Bitmap defPre = ImageLoader.getInstance().loadBitmapSync(sourcePath, new ImageSize(size, size), view.displayOptions);
        view.mainHandler.post(() -> {
            // The hole background goes to the back frame and the foreground to the front, as in
            // MaskImageLoader.
            view.progressBar.setVisibility(View.GONE);
            view.backFrameView.setImageBitmap(cartPre);
            view.frontBgView.setImageBitmap(defPre);
        });

        List<PhotoSlot> slots = view.template.photoSlots;
        for (PhotoSlot slot : slots) {
            final String name = slot.name;
            Bitmap bitmap = null;

            // With no maskItem, every slot gets a null cart item and so a null path.
            MDCart.MDCartItem mdCartItem = (view.maskItem != null) ? view.maskItem.findCartItemBySlot(name) : null;

            DisplayOptions options = view.displayOptions;
            // Local items load their uri with the alternate display options. Any other source
            // loads its preview with the default options. A slot with no cart item loads nothing.
            if (mdCartItem != null && mdCartItem.source == Source.Local) {
                options = view.displayOptionsAlt;
            }

            String path = (mdCartItem != null) ? ((mdCartItem.source == Source.Local) ? mdCartItem.uri : mdCartItem.preview) : null;

            if (path != null) {
                bitmap = ImageLoader.getInstance().loadBitmapSync(path, new ImageSize(size, size), options);
            }

            // The final copy lets the lambda capture the bitmap. For an empty slot the null bitmap
            // is still posted, so setImageBitmap(null) clears any image the slot view held.
            final Bitmap slotBitmap = bitmap;
            view.mainHandler.post(() -> {
                // Only photo slots have an image view; other slots have nothing to show.
                ImageTouchView slotView = view.imageViews.get(name);
                if (slotView != null) {
                    slotView.setImageBitmap(slotBitmap);
                }
            });
        }

    }
}
