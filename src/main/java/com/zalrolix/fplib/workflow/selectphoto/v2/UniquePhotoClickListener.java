/*
 * Dialog click listener whose target is either a UniquePhotoId or a Photo, depending on the
 * constructor used. onClick casts the target back and sends the click, return type and view to the
 * matching BaseSelectPhotoView handler.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;

public final class UniquePhotoClickListener implements DialogInterface.OnClickListener {
    public final SelectPhotoPicker.PhotoWillSelectReturnType returnType;
    public final BaseSelectPhotoView view;
    /**
     * Declared as Object because it holds a UniquePhotoId in mode 0 and a Photo in mode 1.
     */
    public final Object target;
    /**
     * Only the constructors set it, and each one stores the matching target type, so the cast in
     * onClick always agrees with what was stored.
     */
    public final int mode;

    /**
     * Taking an id selects mode 0, the half-screen add-id route.
     */
    public UniquePhotoClickListener(SelectPhotoPicker.PhotoWillSelectReturnType returnType, BaseSelectPhotoView view, UniquePhotoId photoId) {
        mode = 0;
        this.returnType = returnType;
        this.view = view;
        target = photoId;
    }

    /**
     * Taking a Photo selects mode 1, the full-screen face-detect-with-result route.
     */
    public UniquePhotoClickListener(BaseSelectPhotoView view, Photo photo, SelectPhotoPicker.PhotoWillSelectReturnType returnType) {
        this.mode = 1;
        this.view = view;
        this.target = photo;
        this.returnType = returnType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessAddId(this.returnType, this.view, (UniquePhotoId) this.target, dialog, which);
                break;
            default:
                BaseSelectPhotoView.onPhotoClickProcessFaceDetectWithResult(this.returnType, dialog, which, this.view, (Photo) this.target);
                break;
        }
    }
}
