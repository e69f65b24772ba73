/*
 * Dialog click listener that carries a view, a photo and a mode, and forwards each click to one of
 * three static face-detect handlers on BaseSelectPhotoView.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class PhotoOptionClickListener implements DialogInterface.OnClickListener {
    public final BaseSelectPhotoView view;
    public final Photo photo;
    /**
     * 0 runs half-screen face detection and 1 cancels it; any other value continues full-screen
     * processing after the alert.
     */
    public final int mode;

    public PhotoOptionClickListener(BaseSelectPhotoView view, Photo photo, int mode) {
        this.mode = mode;
        this.view = view;
        this.photo = photo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessFaceDetect(this.view, this.photo, dialog, which);
            break;
            case 1:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessFaceDetectCancel(this.view, this.photo, dialog, which);
                break;
            default:
                BaseSelectPhotoView.onPhotoClickProcessFaceDetectAfterAlert(this.view, this.photo, dialog, which);
                break;
        }
    }
}
