/*
 * Dialog click listener holding a view, a photo and a mode; onClick sends the dialog and button
 * index to the BaseSelectPhotoView handler matching the mode.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class PhotoChoiceClickListener implements DialogInterface.OnClickListener {
    public final BaseSelectPhotoView view;
    public final Photo photo;
    /**
     * 0 retries half-screen face detection and 1 shows the low-resolution face-detect message;
     * every other value cancels face detection.
     */
    public final int mode;

    public PhotoChoiceClickListener(BaseSelectPhotoView view, Photo photo, int mode) {
        this.mode = mode;
        this.view = view;
        this.photo = photo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessFaceDetectRetry(this.view, this.photo, dialog, which);
            break;
            case 1:
                BaseSelectPhotoView.alertLowResolutionMessageFaceDetect(this.view, this.photo, dialog, which);
                break;
            default:
                BaseSelectPhotoView.onPhotoClickProcessFaceDetectCancel(this.view, this.photo, dialog, which);
                break;
        }
    }
}
