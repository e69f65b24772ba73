/*
 * Dialog click listener that stores an activity, a SelectPhotoFragment, an album, a photo and a
 * single-select flag. On each click it passes them, with the dialog and the clicked index, to
 * SelectPhotoFragment.onPhotoDialogClick.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.app.Activity;
import android.content.DialogInterface;

import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

public final class SelectPhotoDialogClickListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        // Unlike the main-fragment listeners, the dialog and index are passed last, after the
        // captured state.
        SelectPhotoFragment.onPhotoDialogClick(fragment, photo, album, singleSelect, activity, dialog, which);
    }

    public SelectPhotoDialogClickListener(Activity activity, SelectPhotoFragment fragment, Album album, Photo photo, boolean singleSelect) {
        this.fragment = fragment;
        this.photo = photo;
        this.album = album;
        this.singleSelect = singleSelect;
        this.activity = activity;
    }

    public final SelectPhotoFragment fragment;
    public final Photo photo;
    public final Album album;
    public final boolean singleSelect;
    public final Activity activity;


}
