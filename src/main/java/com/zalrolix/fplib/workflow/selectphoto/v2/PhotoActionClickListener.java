/*
 * Dialog click listener that keeps a selection view, a photo and a mode set at construction, then
 * forwards the dialog and the clicked button to one static BaseSelectPhotoView handler picked by
 * that mode.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class PhotoActionClickListener implements DialogInterface.OnClickListener {
    public final BaseSelectPhotoView view;
    public final Photo photo;
    /**
     * 0 is retry, 1 is the alternative face-detect path, 2 is select and 3 is keeping a
     * low-resolution photo. Any other value, including negatives, falls through to the full-screen
     * face-detect handler.
     */
    public final int mode;

    public PhotoActionClickListener(BaseSelectPhotoView view, Photo photo, int mode) {
        this.mode = mode;
        this.view = view;
        this.photo = photo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // mode is final, so each listener instance always routes to the same handler however many
        // times it is clicked.
        switch (mode) {
            case 0:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessRetry(this.view, this.photo, dialog, which);
            break;
            case 1:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessFaceDetectAlt(this.view, this.photo, dialog, which);
                break;
            case 2:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessSelect(this.view, this.photo, dialog, which);
                break;
            case 3:
                BaseSelectPhotoView.alertLowResolutionKeep(this.view, this.photo, dialog, which);
                break;
            default:
                BaseSelectPhotoView.onPhotoClickProcessFaceDetectAlt(this.view, this.photo, dialog, which);
                break;
        }
    }
}
