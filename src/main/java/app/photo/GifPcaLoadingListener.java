/*
 * Places one cart photo on an animation PCA page once its image loads. Row and column pick the
 * cart item, region rect, margin data and photo view from the activity's parallel 2D arrays. The
 * view is laid out in container pixels using the zoomFactor and crop that GifPcaImageLoadListener
 * stored, then given an edit helper whose filter comes from the item's first photo meta. After
 * each load it checks whether every page and every photo is ready, and if so schedules
 * GifFrameCycler after pageDuration.
 */
package app.photo;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDAnimationGifPCAActivity;
import com.zalrolix.views.CustomPhotoView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.log.Logger;

public final class GifPcaLoadingListener extends ImageLoadListener {

    public final MDAnimationGifPCAActivity activity;
    /**
     * row is the page index and column the photo's position within that page.
     */
    public final int row;
    public final int column;

    public GifPcaLoadingListener(MDAnimationGifPCAActivity activity, int index, int j) {
        this.activity = activity;
        this.row = index;
        this.column = j;
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        super.onLoadingCancelled(imageUri, view);
        Logger.d(MDActivity.class.getSimpleName(), "onLoadingCancelled: ");
    }

    @Override
    public final void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        Logger.d(MDActivity.class.getSimpleName(), "onLoadingComplete: ");
        // The flag is set before the readiness check below, so this photo counts as loaded there.
        activity.loadedFlags[row][column] = true;

        final MDCart.MDCartItem item = activity.cartItems[row][column];
        Rect det = activity.regions[row][column];
        CustomPhotoView photoView = activity.photoViews[row][column];
        final int[] region = activity.regionData[row][column];

        FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) photoView.getLayoutParams();
        // Scales the design rect and shifts it by the centering crop. Example: left 100, zoom 2
        // and cropWidth 50 give leftMargin 150.
        photoParams.leftMargin = (int) (det.left * activity.zoomFactor - activity.cropWidth);
        photoParams.topMargin = (int) (det.top * activity.zoomFactor - activity.cropHeight);
        photoParams.width = (int) (det.width() * activity.zoomFactor);
        photoParams.height = (int) (det.height() * activity.zoomFactor);

        photoView.setLayoutParams(photoParams);
        float[] margins = new float[region.length];
        for(int i = 0; i< region.length; i++) {
            margins[i] = region[i] * activity.zoomFactor;
        }

        // Both sizes passed are the view's pixel size; the image size is the loaded bitmap's.
        MDPhotoEditHelper editor = item.createEditHelperDefault(new SizeF(photoParams.width, photoParams.height),
                new SizeF(photoParams.width, photoParams.height),
                new MDPhotoEditHelper.ImageSize(loadedImage.getWidth(), loadedImage.getHeight()));
        item.getCountKeys();
        // Only the first key's meta is read, and only its filterEffect is carried over.
        if (item.getCountKeys().size() > 0) {
            MDPhotoEditHelper.MDImageMeta meta = item.getPhotoMeta(item.getCountKeys().get(0));
            if (meta != null) {
                editor.imageMeta.filterEffect = meta.filterEffect;
            }
        }
        photoView.setPhoto(editor, loadedImage, new RectF(0, 0, photoParams.width, photoParams.height), margins);

        // Start cycling the frames once every page and every photo has been loaded
        boolean imagesLoaded = true;
        for (boolean pageReady : activity.pageReady) {
            if (!pageReady) {
                imagesLoaded = false;
                break;
            }
        }
        // The labeled block lets the nested loop stop at the first photo not yet loaded; the scan
        // is skipped entirely while any page is not ready.
        outer:
        {
            if (imagesLoaded) {
                for (boolean[] loadedFlag : activity.loadedFlags) {
                    for (boolean b : loadedFlag) {
                        if (!b) {
                            imagesLoaded = false;
                            break outer;
                        }
                    }
                }
            }
        }
        // Only the load that finds everything ready starts the cycle, which then reposts itself
        // through GifFrameCycler.
        if (imagesLoaded) {
            activity.hideRunnable = new GifFrameCycler(activity);
            activity.gifContainer.postDelayed(activity.hideRunnable, activity.pageDuration);
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, null);
        Logger.d(MDActivity.class.getSimpleName(), "onLoadingFailed: ");
    }
}
