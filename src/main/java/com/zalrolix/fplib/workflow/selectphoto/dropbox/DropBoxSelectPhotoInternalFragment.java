package com.zalrolix.fplib.workflow.selectphoto.dropbox;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalrolix.fplib.workflow.selectphoto.DropBoxSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

/**
 * One tab of the Dropbox page: all photos (list-all, the whole Dropbox at once) or the folders.
 * The Dropbox page loads the tab once it reports its view.
 */
public class DropBoxSelectPhotoInternalFragment extends SelectPhotoFragment {

    public DropBoxSelectPhotoFragment mDropboxParentFragment;
    public boolean mDropboxListAll = false;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mDropboxParentFragment != null) {
            mDropboxParentFragment.subViewDidLoaded(source);
        }
    }

    @Override
    public void setupGridSource(boolean reload) {
        if (mDropboxParentFragment != null) {
            if (source == Source.DropboxListAll) {
                mDropboxParentFragment.subViewInitialized = true;
            } else {
                mDropboxParentFragment.subView2Initialized = true;
            }
        }
        if (getProvider() == null || getRecyclerViewAdapter() == null) {
            return;
        }
        if (currentAlbum == null) {
            currentAlbum = getProvider().getRootAlbum();
        }
        getRecyclerViewAdapter().clear();
        showProgress();
        // The list-all tab asks for every photo under the album, not its folders.
        getProvider().enumPhotos(currentAlbum, mDropboxListAll);
    }
}
