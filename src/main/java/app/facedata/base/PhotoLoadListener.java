package app.facedata.base;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

/**
 * Detects the faces of a photo once its image has loaded, stores the result in the face cache and
 * hands it to the callback. A failed load reports onFailed.
 */
public final class PhotoLoadListener extends ImageLoadListener {
    public final FaceDetectionManager owner;
    public final FaceDetectionManager.FaceDetectCallback callback;
    public final Photo photo;

    public PhotoLoadListener(FaceDetectionManager owner, FaceDetectionManager.FaceDetectCallback callback, Photo photo) {
        this.owner = owner;
        this.callback = callback;
        this.photo = photo;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        WDFaceResult result = new WDFaceResult(null, null, new PointF(-2.0F, -2.0F));
        if (loadedImage != null && FaceDetectionManager.detector != null) {
            result = FaceDetectionManager.detector.detect(loadedImage, photo);
            owner.saveFacesToCache(result, photo);
        }
        callback.onFaceResult(result);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        callback.onFailed();
    }
}
