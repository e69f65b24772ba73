package com.zalrolix.fplib.workflow.selectphoto;

/**
 * The content beside a half-screen picker: it hears the picker's selections like any picker
 * caller.
 */
public interface SelectPhotoHalfScreenInterface extends SelectPhotoMainFragment.InternalSelectPhotoUpdater {
}
