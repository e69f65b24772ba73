/*
 * Instagram photo-picking screen built on the shared select-photo fragment. Sign-in opens
 * AuthActivity through an activity-result launcher. A non-empty returned code is appended to the
 * configured redirect URL and handed to the provider's pageFinished, while an empty one calls
 * loginFailed. A WebView client catches the Instagram home URL to start onPageScrolled, and
 * onPageScrolled sets up the banner before the base logic and refreshes it after. gotAlbum always
 * ends by calling transmitToOtherSource, whether or not the fragment was released.
 */
package com.zalrolix.fplib.workflow.selectphoto.instagram;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fpuk.R;
import com.zalrolix.fpuk.R;
import com.zalrolix.gallerylib.instagram.activity.AuthActivity;

import app.context.AppController;
import app.gallery.contract.CodeResultContract;
import app.log.Logger;

import java.lang.ref.WeakReference;

public class InstagramSelectPhotoFragment extends SelectPhotoFragment {

    /**
     * Registered in the constructor because AndroidX requires registerForActivityResult to run
     * before the fragment is created.
     */
    private ActivityResultLauncher<Object> instagramSignInLauncher;

    public InstagramSelectPhotoFragment(){
        super();
        instagramSignInLauncher = registerForActivityResult(
                new CodeResultContract(),
                code -> onAuthCodeReceived((String) code)
        );
    }

    /**
     * For example, a null or "" code calls loginFailed, while code "abc" passes redirectUrl +
     * "?code=abc" to the provider.
     */
    private void onAuthCodeReceived(String code){
        if (TextUtils.isEmpty(code)){
            loginFailed();
        }else {
            getProvider().pageFinished(AppController.getInstance().config.redirectUrl + "?code=" + code);
        }
    }

    @Override
    public String getFullScreenPreviewUrl(Photo photo) {
        // Previews use pathFallBack rather than path, and a null photo gives null.
        return photo != null ? photo.pathFallBack : null;
    }

    @Override
    public SelectPhotoFragment.WebViewClient getWebViewClient() {
        return new InstagramSelectPhotoFragment.WebViewClient(this);
    }

    @Override
    public void gotAlbum(Album album) {
        // Once released, the album is neither stored nor is progress hidden, but the hand-off to
        // the other source still runs.
        if (released){
            transmitToOtherSource();
            return;
        }
        // A null album leaves the previous currentAlbum in place.
        if (album != null) {
            this.currentAlbum = album;
        }
        this.hideProgress();
        transmitToOtherSource();
    }

    @Override
    public void gotoLogin() {
        // Without a context (fragment detached) the sign-in is silently skipped.
        if(getContext()!=null) {
            Intent intent = new Intent(getContext(), AuthActivity.class);
            instagramSignInLauncher.launch(intent);
        }
    }

    @Override
    public boolean isUrlMatchPhoto(String url, Photo photo) {
        if (TextUtils.isEmpty(url)){
            return false;
        }
        // Either stored path counts as a match, and case is ignored.
        return url.equalsIgnoreCase(photo.path) || url.equalsIgnoreCase(photo.pathFallBack);
    }

    @Override
    public boolean onPageScrolled() {
        // Returns false with a log before any banner work if the activity has no providers.
        if (this.parentActivity.providers == null){
            Logger.e(TAG, "onPageScrolled--->providers==null!");
            return false;
        }

        if (!isAdded()){
            return false;
        }
        if (pbHelper != null){
            pbHelper.initBannerForIxriTra();
        }
        // The banner is refreshed only when the base scroll handling reports true.
        boolean result = super.onPageScrolled();
        if (result) {
            if (pbHelper != null){
                pbHelper.updateBanner(mBinding.layoutBannerPremade);
            }
        }
        return result;
    }

    @Override
    public void showBottomBarWithCamera() {
        if(this.mSelectPhotoBottomBar != null){
            // With a null parentActivity the checks are skipped and the bar is shown.
            if (this.parentActivity != null && (this.parentActivity.isHideBottomBar() || !this.parentActivity.isSelectPhotoV2Mode())){
                this.mSelectPhotoBottomBar.setVisibility(View.GONE);
                return;
            }

            this.mSelectPhotoBottomBar.setVisibility(View.VISIBLE);
            this.mSelectPhotoBottomBar.setBackgroundResource(R.color.clrWhite);

            // Hides the select-all, full-screen and take-photo controls and keeps the separator
            // line visible.
            TextView selectAllText = this.mSelectPhotoBottomBar.findViewById(R.id.photos_select_all);
            if(selectAllText != null){ selectAllText.setVisibility(View.GONE);}

            ImageView fullScreenIcon = this.mSelectPhotoBottomBar.findViewById(R.id.full_screen_view);
            if(fullScreenIcon != null) {fullScreenIcon.setVisibility(View.GONE);}

            View takePhotoView = this.mSelectPhotoBottomBar.findViewById(R.id.take_photo);
            if(takePhotoView != null) takePhotoView.setVisibility(View.GONE);

            View line = this.mSelectPhotoBottomBar.findViewById(R.id.LinearLayout_seperator_line);
            if (line != null) line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the fragment through a WeakReference, and calls on a cleared or released fragment fall
     * through to normal loading.
     */
    public static class WebViewClient extends SelectPhotoFragment.WebViewClient {
        public WebViewClient(SelectPhotoFragment fragment){
            this.outer = new WeakReference<>(fragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SelectPhotoFragment fragment = this.outer.get();
            if (fragment != null && !fragment.released){
                // The exact home URL (any case) is consumed by returning true, so the WebView does
                // not load it.
                if(url.equalsIgnoreCase("https://www.instagram.com/")){
                    fragment.onPageScrolled();
                    return true;
                }
                // OAuth pages only hide progress and still load normally.
                if (url.startsWith("https://instagram.com/oauth")){
                    fragment.hideProgress();
                }
            }
            return false;
        }
    }

}
