/*
 * Captures a picker choice's fragment, return type, label, photo, album, name and flag. Each
 * dialog click then forwards the clicked index and the dialog, with those values, to
 * SelectPhotoMainFragment.onPickerDialogClick. Its shape is identical to
 * PickerDialogAltClickListener except for the static method it calls.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class PickerDialogClickListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The index comes first and the dialog second, the reverse of onClick's own parameters.
        SelectPhotoMainFragment.onPickerDialogClick(which,dialog,fragment, returnType, album, photo, label, name, flag);
    }

    public PickerDialogClickListener(SelectPhotoMainFragment fragment, SelectPhotoPicker.PhotoWillSelectReturnType returnType, String label, Photo photo, Album album, String name, boolean flag) {
        this.fragment = fragment;
        this.photo = photo;
        this.album = album;
        this.label = label;
        this.name = name;
        this.flag = flag;
        this.returnType = returnType;
    }

    public final SelectPhotoMainFragment fragment;
    public final SelectPhotoPicker.PhotoWillSelectReturnType returnType;
    public final Album album;
    public final Photo photo;
    public final String label;
    public final String name;
    public final boolean flag;

}
