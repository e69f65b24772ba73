/*
 * Adapts the shared photo-selection screen to JallaTor. It supplies the empty-folder text and
 * routes login through the provider and then the app-wide login listener. On page scroll it
 * prepares the banner, then refreshes it depending on whether the base class reports the page as
 * shown.
 */
package com.zalrolix.fplib.workflow.selectphoto.jallator;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPBHelper;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import app.drawer.LoginNavigator;

import app.context.AppController;
import app.context.LoginFlowCallback;

import app.log.Logger;

public class FreePrintSelectPhotoFragment extends SelectPhotoFragment {
    @Override
    public String getEmptyFolderInfoString() {
        return getString(R.string.TXT_EMPTY_FOLDER_JALLATOR);
    }

    @Override
    public void gotoLogin() {
        ((JallaTorGalleryProvider)getProvider()).login(parentActivity.getActivity(), Source.JallaTor);
        // The listener is cast to LoginNavigator, so whatever is registered as photoListener must
        // also implement that interface or a ClassCastException is thrown.
        if(AppController.getInstance().photoListener != null){
            LoginFlowCallback photoListener = AppController.getInstance().photoListener;
            FragmentActivity activity = parentActivity.getActivity();
            ((LoginNavigator) photoListener).navigateToLogin(activity);
        }
    }

    @Override
    public boolean onPageScrolled() {
        if (parentActivity.providers == null) {
            Logger.e(TAG, "onPageScrolled--->providers==null!");
            return false;
        }
        if(!isAdded()){
            return false;
        }
        SelectPhotoPBHelper pbHelper = this.pbHelper;
        if (pbHelper != null) {
            pbHelper.initBannerForIxriTra();
        }
        // The banner is refreshed only when the base class reports the page as shown; the early
        // returns above report false without calling it.
        boolean show = super.onPageScrolled();
        if (show) {
            SelectPhotoPBHelper helper = this.pbHelper;
            if (helper != null) {
                helper.updateBanner(mBinding.layoutBannerPremade);
            }
        }
        return show;
    }
}
