/*
 * OneDrive screen that gives the provider the current parent activity before each base
 * onPageScrolled call.
 */
package com.zalrolix.fplib.workflow.selectphoto.onedrive;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;

public class OneDriveSelectPhotoFragment extends SelectPhotoFragment {
        @Override
    public boolean onPageScrolled(){
            ((OneDriveGalleryProvider)getProvider()).setParentActivity(parentActivity);
            return super.onPageScrolled();
        }
}
