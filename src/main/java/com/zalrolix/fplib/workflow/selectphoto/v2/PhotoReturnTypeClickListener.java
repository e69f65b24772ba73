/*
 * Dialog click listener that also carries the return type chosen for the photo about to be
 * selected. onClick passes it along with the dialog, button, view and photo to one of four
 * BaseSelectPhotoView handlers. Note that these handlers take the return type and dialog arguments
 * first.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class PhotoReturnTypeClickListener implements DialogInterface.OnClickListener {
    public final BaseSelectPhotoView view;
    public final Photo photo;
    public final SelectPhotoPicker.PhotoWillSelectReturnType returnType;
    /**
     * 0 is half-screen select, 1 is half-screen face-detect OK and 2 is select-and-dismiss; any
     * other value selects and moves on to the next step.
     */
    public final int mode;

    /**
     * The three-argument constructor always fixes mode 1, the half-screen face-detect OK route.
     */
    public PhotoReturnTypeClickListener(BaseSelectPhotoView view, Photo photo, SelectPhotoPicker.PhotoWillSelectReturnType returnType)
    {
        mode = 1;
        this.view = view;
        this.photo = photo;
        this.returnType = returnType;
    }

    /**
     * Putting returnType first selects this overload, which takes the mode explicitly; the
     * constructor with view first cannot set a mode.
     */
    public PhotoReturnTypeClickListener(SelectPhotoPicker.PhotoWillSelectReturnType returnType, BaseSelectPhotoView view, Photo photo, int mode) {
        this.mode = mode;
        this.returnType = returnType;
        this.view = view;
        this.photo = photo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessFaceDetectSelect(this.returnType, dialog, which, this.view, this.photo);
                break;
            case 1:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessFaceDetectOk(this.returnType, dialog, which, this.view, this.photo);
                break;
            case 2:
                BaseSelectPhotoView.onPhotoClickProcessSelectAndDismiss(this.returnType, dialog, which, this.view, this.photo);
                break;
            default:
                BaseSelectPhotoView.onPhotoClickProcessSelectAndNext(this.returnType, dialog, which, this.view, this.photo);
                break;
        }
    }
}
