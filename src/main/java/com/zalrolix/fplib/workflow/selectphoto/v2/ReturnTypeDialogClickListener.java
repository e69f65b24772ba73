/*
 * Dialog click listener whose route is fixed by which constructor built it, since both take the
 * same three values in a different order. Each click forwards the return type, dialog, button,
 * view and photo to the matching BaseSelectPhotoView handler.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class ReturnTypeDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseSelectPhotoView view;
    public final Photo photo;
    public final SelectPhotoPicker.PhotoWillSelectReturnType returnType;
    /**
     * Never passed in; each constructor sets it, so it can only be 0 or 1.
     */
    public final int mode;

    /**
     * Putting returnType first gives mode 0, the half-screen OK-and-next handler.
     */
    public ReturnTypeDialogClickListener(SelectPhotoPicker.PhotoWillSelectReturnType returnType, BaseSelectPhotoView view, Photo photo)
    {
        this.mode = 0;
        this.returnType = returnType;
        this.view = view;
        this.photo = photo;
    }

    /**
     * Putting view first gives mode 1, the full-screen face-detect result handler.
     */
    public ReturnTypeDialogClickListener(BaseSelectPhotoView view, Photo photo, SelectPhotoPicker.PhotoWillSelectReturnType returnType) {
        this.mode = 1;
        this.view = view;
        this.photo = photo;
        this.returnType = returnType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessOkNext(this.returnType, dialog, which, this.view, this.photo);
            break;
            default:
                BaseSelectPhotoView.onPhotoClickProcessFaceDetectResult(this.returnType, dialog, which, this.view, this.photo);
                break;
        }
    }
}
