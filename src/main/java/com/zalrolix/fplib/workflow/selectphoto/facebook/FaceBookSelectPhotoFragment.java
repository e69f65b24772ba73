package com.zalrolix.fplib.workflow.selectphoto.facebook;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.ViewState;

/**
 * Select-photo screen for Facebook. Assumes getProvider() returns a FacebookGalleryProvider, or
 * the casts below throw ClassCastException.
 */
public class FaceBookSelectPhotoFragment extends SelectPhotoFragment {
    @Override
    public void gotoLogin() {
        // getLoginURL needs the provider's Activity and the login callback that init registers.
        ((FacebookGalleryProvider) getProvider()).init(getActivity(), null);
        super.gotoLogin();
    }

    @Override
    public boolean goBackIfNeeded() {
        // clear the permission try time if would go back to login state
        if (state == ViewState.Login)
            ((FacebookGalleryProvider)getProvider()).mPermissionTry = 0;
        return super.goBackIfNeeded();
    }

    @Override
    public boolean goBackToRoot() {
        // clear the permission time if would go back to login state
        if (state == ViewState.Login)
            ((FacebookGalleryProvider)getProvider()).mPermissionTry = 0;
        return super.goBackToRoot();
    }
}
