/*
 * Handles one loaded background page of the animation PCA. It marks the page ready and computes a
 * cover-style zoom and centering crop, stored on the activity. It then starts loading each cart
 * photo for that page into its photo view, with a GifPcaLoadingListener that places the photo
 * using those values. Last, it sets checkedOut and posts the PAINTED choice at most once, only
 * when the activity is resumed and the dialog flag is set.
 */
package app.photo;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDAnimationGifPCAActivity;
import com.zalrolix.views.CustomPhotoView;

import app.display.FileUtils2;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.upsell4.UpsellManager;

public final class GifPcaImageLoadListener implements MDResourceHelper.ImageLoadCallback {
    public final MDAnimationGifPCAActivity activity;
    public final int index;

    public GifPcaImageLoadListener(MDAnimationGifPCAActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onImageResult(String imageUri, View view, Bitmap loadedImage) {
        activity.pageReady[index] = true;
        float zoomX = (float) activity.gifContainer.getWidth() / loadedImage.getWidth();
        float zoomY = (float) activity.gifContainer.getHeight() / loadedImage.getHeight();
        // The larger ratio makes the image cover the container both ways. Example: a 1080x1920
        // container and a 540x540 image give zoomX 2 and zoomY about 3.56, so zoom about 3.56.
        // These are single fields on the activity, so each page's callback overwrites them.
        activity.zoomFactor = Math.max(zoomX, zoomY);
        activity.zoomFactor = Math.max(zoomX, zoomY);
        float orgImageWidth = loadedImage.getWidth() * activity.zoomFactor;
        // Half the overflow on each side centers the image. Example: a scaled width of 1920 in a
        // 1080 container gives cropWidth 420.
        activity.cropWidth = (orgImageWidth - activity.gifContainer.getWidth()) / 2f;
        float orgImageHeight = loadedImage.getHeight() * activity.zoomFactor;
        activity.cropHeight = (orgImageHeight - activity.gifContainer.getHeight()) / 2f;
        for (int j = 0; j < activity.cartItems[index].length; j++) {
            MDCart.MDCartItem item = activity.cartItems[index][j];
            // Local files load with uncachedOptions and anything else with cachedOptions.
            DisplayOptions opts = FileUtils2.isLocalPath(item.preview) ? activity.uncachedOptions : activity.cachedOptions;

            CustomPhotoView photoView = activity.photoViews[index][j];
            photoView.clearAnimation();
            photoView.setImageDrawable(null);
            ImageLoader.getInstance().displayImageFull(photoView,
                    opts,
                    new GifPcaLoadingListener(activity,index,j),
                    new ImageSize(512, 512),
                    item.preview);
        }

        activity.checkedOut = true;
        // paintedPosted keeps the PAINTED choice to one post even though every page runs this
        // callback.
        if (activity.resumed && activity.showDialogFlag && !activity.paintedPosted) {
            activity.paintedPosted = true;
            MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "PAINTED");
        }
    }
}
