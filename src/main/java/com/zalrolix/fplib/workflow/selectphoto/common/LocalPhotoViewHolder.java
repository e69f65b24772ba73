package com.zalrolix.fplib.workflow.selectphoto.common;

import android.text.TextUtils;
import android.view.View;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;

/**
 * A photo cell for a photo on the device; its thumbnail comes from the photo itself.
 */
public class LocalPhotoViewHolder extends OnlinePhotoViewHolder {

    public LocalPhotoViewHolder(View view, SelectPhotoMainFragment parentActivity) {
        super(view, parentActivity);
    }

    @Override
    public String getDisplayImage(Photo photo) {
        return !TextUtils.isEmpty(photo.path) ? photo.path : photo.thumbPath;
    }
}
