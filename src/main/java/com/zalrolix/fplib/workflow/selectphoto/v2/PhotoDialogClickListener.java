/*
 * Dialog click listener with two routes for a photo's face-detect prompt. Mode 0 dismisses it, and
 * every other mode value takes the delayed face-detect handler, so only 0 is special.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class PhotoDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseSelectPhotoView view;
    public final Photo photo;
    /**
     * Only 0 is tested in onClick; any other number behaves the same as 1.
     */
    public final int mode;

    public PhotoDialogClickListener(BaseSelectPhotoView view, Photo photo, int mode) {
        this.mode = mode;
        this.view = view;
        this.photo = photo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                BaseSelectPhotoView.onPhotoClickProcessFaceDetectDismiss(this.view, this.photo, dialog, which);
            break;
            default:
                BaseSelectPhotoView.onPhotoClickProcessFaceDetectDelayed(this.view, this.photo, dialog, which);
                break;
        }
    }
}
