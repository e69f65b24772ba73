/*
 * Passes face-detection outcomes to the photo edit fragment. Either outcome hides the fragment's
 * loading view. Only a result is handed to handleSelectedPhoto, together with the photo fixed at
 * construction.
 */
package app.photoedit.listeners;

import app.facedata.base.FaceDetectionManager;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class FaceDetectListener implements FaceDetectionManager.FaceDetectCallback {
    public final PhotoEditFragment fragment;
    public final Photo photo;

    public FaceDetectListener(PhotoEditFragment f, Photo photo) {
        this.fragment = f;
        this.photo = photo;
    }

    @Override
    public void onFaceResult(WDFaceResult result) {
        fragment.setLoadingVisible(false);
        fragment.handleSelectedPhoto(result, photo);

        // Reached only after a result has been handled, never on failure.
        fragment.saveLatestAlbum2();
    }

    @Override
    public void onFailed() {
        fragment.setLoadingVisible(false);
    }
}
