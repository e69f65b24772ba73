/*
 * Base for fragments that add photos: subclasses handle a camera shot as a Photo and save edited
 * ImageMeta, and by default no dialog messages are supplied.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import com.zalrolix.fplib.FBYBaseFragment;
import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import java.util.HashMap;

public abstract class AddPhotoFragment extends FBYBaseFragment implements SelectPhotoMainFragment.InternalSelectPhotoUpdater {

    abstract public void cameraPhoto(Photo photo);

    abstract public void savePhoto(PhotoEditHelperBase.ImageMeta p);

    @Override
    public HashMap<String, String> getDialogMessages() {
        return null;
    }
}
