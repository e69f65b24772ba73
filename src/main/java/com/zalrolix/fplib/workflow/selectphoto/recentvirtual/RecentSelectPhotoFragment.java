/*
 * Shows the recent-photos source, which needs no sign-in. Each time its page is scrolled into
 * view, it shows progress, switches to the photo list and loads the grid from a fresh root album
 * supplied by its provider.
 */
package com.zalrolix.fplib.workflow.selectphoto.recentvirtual;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.ViewState;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import app.log.Logger;

public class RecentSelectPhotoFragment extends SelectPhotoFragment{

    public RecentSelectPhotoFragment() {}

    @Override
    public boolean onPageScrolled() {
        if(parentActivity.providers == null) {
            Logger.e(SelectPhotoFragment.TAG, "onPageScrolled--->providers==null!");
            return false;
        }

        if(!isAdded()) {
            return false;
        }
        this.showProgress(
                getString(R.string.TXT_FETCHING),
                getString(R.string.TXT_GETTING_HISTORY_MSG));
        changeViewStateTo(ViewState.PhotoList);

        // getRootAlbum builds a new album on each call, so currentAlbum is replaced every time the
        // page is shown.
        currentAlbum = this.getProvider().getRootAlbum();
        setupGridSource(false);
        return true;
    }

    @Override
    public void transmitToOtherSource() {
        // Acts only when source differs from mLatestSource. Recording RecentPhotos before going to
        // the local gallery makes any later call whose source is RecentPhotos do nothing.
        if( source != mLatestSource ) {
            if (this.parentActivity != null) {
                mLatestSource = Source.RecentPhotos;
                this.parentActivity.gotoLocalGallery();
            }
        }
    }

}
