/*
 * Carries the context of a picker dialog choice across an asynchronous face-detection step. The
 * constructor captures the clicked index, the dialog, the owning fragment and the photo details.
 * When detection finishes, onPostFaceDetect hands the result and all of those captured values to
 * SelectPhotoMainFragment.processFaceResult. Because every field is final, the captured context
 * cannot change between the click and the callback.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.content.DialogInterface;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class FaceDetectCallbackT implements SelectPhotoMainFragment.FaceDetectListener {

    @Override
    public final void onPostFaceDetect(final WDFaceResult faceResult) {
        // The face result goes third, between the dialog and the fragment, to match the static
        // method's parameter order.
        SelectPhotoMainFragment.processFaceResult(which,dialog,faceResult, fragment, returnType, album, photo, label, name, flag);
    }

    public FaceDetectCallbackT(int which, DialogInterface dialog, SelectPhotoMainFragment fragment, SelectPhotoPicker.PhotoWillSelectReturnType returnType, Album album, Photo photo, String label, String name, boolean flag) {
        this.fragment = fragment;
        this.photo = photo;
        this.label = label;
        this.album = album;
        this.name = name;
        this.flag = flag;
        this.returnType = returnType;
        this.dialog = dialog;
        this.which = which;
    }

    public final int which;
    public final DialogInterface dialog;
    public final SelectPhotoMainFragment fragment;
    public final SelectPhotoPicker.PhotoWillSelectReturnType returnType;
    public final Album album;
    public final Photo photo;
    public final String label;
    public final String name;
    public final boolean flag;

}
