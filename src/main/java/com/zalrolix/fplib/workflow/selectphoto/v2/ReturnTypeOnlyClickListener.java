/*
 * Dialog click listener that needs only a return type: no view or photo is kept, and each click
 * goes to one of two static dismiss handlers on BaseSelectPhotoView.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

public final class ReturnTypeOnlyClickListener implements DialogInterface.OnClickListener {
    public final SelectPhotoPicker.PhotoWillSelectReturnType returnType;
    /**
     * 0 is the half-screen dismiss-result path; any other value takes the full-screen dismiss
     * path.
     */
    public final int mode;

    public ReturnTypeOnlyClickListener(SelectPhotoPicker.PhotoWillSelectReturnType returnType, int mode) {
        this.mode = mode;
        this.returnType = returnType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessDismissResult(this.returnType, dialog, which);
            break;
            default:
                BaseSelectPhotoView.onPhotoClickProcessDismiss(this.returnType, dialog, which);
                break;
        }
    }
}
