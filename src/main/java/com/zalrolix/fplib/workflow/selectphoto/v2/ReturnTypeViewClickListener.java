/*
 * Dialog click listener carrying a return type and a view but no photo. onClick forwards the
 * return type, view, dialog and button index, in that order, to one of three BaseSelectPhotoView
 * handlers chosen by mode.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

public final class ReturnTypeViewClickListener implements DialogInterface.OnClickListener {
    public final BaseSelectPhotoView view;
    public final SelectPhotoPicker.PhotoWillSelectReturnType returnType;
    /**
     * 0 is half-screen dismiss-then-next and 1 is half-screen next-then-dismiss; any other value
     * handles a full-screen Next press.
     */
    public final int mode;

    public ReturnTypeViewClickListener(SelectPhotoPicker.PhotoWillSelectReturnType returnType, BaseSelectPhotoView view, int mode) {
        this.mode = mode;
        this.returnType = returnType;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessDismissNext(this.returnType, this.view, dialog, which);
            break;
            case 1:
                BaseSelectPhotoView.onHalfScreenPhotoClickProcessNextDismiss(this.returnType, this.view, dialog, which);
                break;
            default:
                BaseSelectPhotoView.onPhotoClickProcessNextPressed(this.returnType, this.view, dialog, which);
                break;
        }
    }
}
