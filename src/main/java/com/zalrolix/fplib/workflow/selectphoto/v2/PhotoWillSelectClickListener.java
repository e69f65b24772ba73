/*
 * Dialog click listener with a single route: every click passes the return type, dialog, button
 * index, view and photo to BaseSelectPhotoView's OK face-detect handler.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class PhotoWillSelectClickListener implements DialogInterface.OnClickListener {
    public final BaseSelectPhotoView view;
    public final Photo photo;
    public final SelectPhotoPicker.PhotoWillSelectReturnType returnType;


    public PhotoWillSelectClickListener(BaseSelectPhotoView view, Photo photo, SelectPhotoPicker.PhotoWillSelectReturnType returnType)
    {
        this.view = view;
        this.photo = photo;
        this.returnType = returnType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseSelectPhotoView.onPhotoClickProcessOkFaceDetect(returnType, dialog, which, this.view, this.photo);
    }

}
