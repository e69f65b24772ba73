/*
 * Runs face detection on one bitmap and gives the result to one cart item;
 * ComboTileImageLoadingListener posts it to BackgroundExecutor. The result is first stored in the
 * shared UpsellManager singleton's faceResult and then read back from there. Later slots can apply
 * that stored result directly and skip detection.
 */
package app.photo;

import android.graphics.Bitmap;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.facedetection.WDFaceResult;

import app.facedata.base.FaceDetectionManager;
import app.upsell4.UpsellManager;


/** Detects faces on the bitmap and applies the result to the cart item. */
public final class BitmapItemTask implements Runnable {
    public final int mode;
    public final Bitmap bitmap;
    public final MDCart.MDCartItem item;

    public BitmapItemTask(int mode, Bitmap bitmap, MDCart.MDCartItem item) {
        this.mode = mode;
        this.bitmap = bitmap;
        this.item = item;
    }

    @Override
    public final void run() {
        // Mode 0 and every other mode run the same steps, so the mode value does not change the
        // outcome.
        switch (mode) {
            case 0: {
                final Bitmap loadedBitmap = bitmap;
                final MDCart.MDCartItem currentItem = item;
                UpsellManager upsellManager = UpsellManager.getInstance();
                FaceDetectionManager manger = FaceDetectionManager.getInstance();
                WDFaceResult faceList = manger.detectFromBitmap(loadedBitmap);
                upsellManager.faceResult = faceList;

                // The item gets the value read back from the singleton, not the local faceList, so
                // it sees whatever faceResult holds at this moment.
                currentItem.applyFaceResult(UpsellManager.getInstance().faceResult);
                break;
            }
            default: {
                final Bitmap loadedBitmap = bitmap;
                final MDCart.MDCartItem currentItem = item;
                UpsellManager upsellManager = UpsellManager.getInstance();
                FaceDetectionManager manger = FaceDetectionManager.getInstance();
                WDFaceResult faceList = manger.detectFromBitmap(loadedBitmap);
                upsellManager.faceResult = faceList;

                currentItem.applyFaceResult(UpsellManager.getInstance().faceResult);
                break;
            }
        }
    }
}
